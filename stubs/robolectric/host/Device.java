package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ZaldaTia.PermissionDog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

/*
 * Stand-in for the phone that the app runs on, with Robolectric as the host. Robolectric's
 * package manager knows no platform permission and no app but this one, so the device's
 * permissions and installed apps are loaded into it here, and the app is started the way a
 * phone starts it: PermissionDog first, then the activity behind each tab's intent.
 */
public final class Device {
	private static int nextIcon = 1;

	private static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/**
	 * Loads a device file: lines "permission|name|description" and
	 * "app|package|label|versionName|versionCode|permission permission ..."; # starts a comment.
	 */
	public static void load(String path) throws Exception {
		for (String line : Files.readAllLines(Paths.get(path))) {
			String[] f = line.split("\\|");
			if (f[0].equals("permission"))
				permission(f[1], f[2]);
			else if (f[0].equals("app"))
				app(f[1], f[2], f[3], Integer.parseInt(f[4]), 0, f.length > 5 ? f[5].split(" ") : null);
		}
	}

	public static void permission(String name, String description) {
		PermissionInfo pi = new PermissionInfo();
		pi.name = name;
		pi.packageName = "android";
		pi.nonLocalizedDescription = description;
		packages().addPermissionInfo(pi);
	}

	/**
	 * Installs an app with its own solid-coloured icon; flags are ApplicationInfo flags such as
	 * FLAG_SYSTEM, and null permissions means the app requests none.
	 */
	public static void app(String pkg, String label, String versionName, int versionCode, int flags,
			String... permissions) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = versionName;
		p.versionCode = versionCode;
		p.requestedPermissions = permissions;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		p.applicationInfo.flags = flags;
		p.applicationInfo.icon = nextIcon++;
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.HSVToColor(new float[] { nextIcon * 47 % 360, 0.8f, 0.8f }));
		packages().addDrawableResolution(pkg, p.applicationInfo.icon,
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
		packages().installPackage(p);
	}

	/** Starts PermissionDog with the given intent, as the launcher or a notification does. */
	public static PermissionDog launch(Intent intent) {
		return Robolectric.buildActivity(PermissionDog.class, intent).setup().get();
	}

	/** Starts the activity behind the tab titled by the string resource, from its spec's intent. */
	public static Activity tab(PermissionDog main, int title) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getSpecByTag(main.getString(title)));
		return start(spec.getContentAsIntent());
	}

	/** Starts the activity that an intent names, as the system does for startActivity. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Runs the main thread until the activity shows the view, as its background load ends. */
	public static void waitFor(Activity activity, int viewId) throws InterruptedException {
		for (int i = 0; i < 2000 && activity.findViewById(viewId) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts of each row that the list shows, joined by " | ", header rows left out. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++)
			rows.add(texts(adapter.getView(i, null, list)));
		return rows;
	}

	/** The texts of a view and its children, joined by " | ". */
	public static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder s = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				if (text.length() > 0)
					s.append(s.length() > 0 ? " | " : "").append(text);
			}
		}
		return s.toString();
	}

	private Device() {
	}
}
