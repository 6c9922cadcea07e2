package host;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ZaldaTia.PermissionDog;
import com.ZaldaTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/*
 * The start: runs the app under Robolectric, its host here, on the phone of stubs/device.txt,
 * and prints what each tab shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Device.load("stubs/device.txt");
		PermissionDog main = Device.launch(new Intent(RuntimeEnvironment.getApplication(), PermissionDog.class));
		Activity apps = Device.tab(main, R.string.tab1title);
		Activity permissions = Device.tab(main, R.string.tab2title);
		Activity settings = Device.tab(main, R.string.tab3title);
		Device.waitFor(apps, R.id.listView1);
		Device.waitFor(permissions, R.id.listView1);

		System.out.println("== " + main.getString(R.string.tab1title));
		for (String row : Device.rows((ListView) apps.findViewById(R.id.listView1)))
			System.out.println(row);
		System.out.println("== " + main.getString(R.string.tab2title));
		for (String row : Device.rows((ListView) permissions.findViewById(R.id.listView1)))
			System.out.println(row);
		System.out.println("== " + main.getString(R.string.tab3title));
		for (int id : new int[] { R.id.tab3enableRTP, R.id.tab3autostartRTP }) {
			CheckBox box = (CheckBox) settings.findViewById(id);
			System.out.println((box.isChecked() ? "[x] " : "[ ] ") + box.getText());
		}
	}
}
