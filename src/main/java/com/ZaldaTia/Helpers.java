package com.ZaldaTia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.ZaldaTia.Service.MyService;

import java.util.ArrayList;
import java.util.HashMap;

public class Helpers {
	/**
	 * Recupera le informazioni relative ai permessi: descrizione,
	 * pericolosita' e app installate che li richiedono.
	 */
	public static HashMap<String, PermInfo> getPermissionsInfo(Context ctx) {
		// hashmap da : NomePermesso, Contenuto:PermInfo
		HashMap<String, PermInfo> explHash = new HashMap<String, PermInfo>();
		// array di stringhe, con alterni [0] = nome_permesso, [1] =
		// pericolosita'_permesso
		String[] explarray = ctx.getResources().getStringArray(R.array.permissionExpl);
		// Uses the static activity's PackageManager rather than ctx, so PermissionDog.act must be
		// set before this is called.
		PackageManager pm = PermissionDog.act.getPackageManager();
		// The resource array alternates name and danger, so it must have an even length. Otherwise
		// explarray[i + 1] goes out of bounds.
		for (int i = 0; i < explarray.length; i = i + 2) {
			PermInfo perm = new PermInfo();
			android.content.pm.PermissionInfo pi = getPermissionInfoFromName(explarray[i]);
			// Permissions that are not known on this device are left out of the map entirely.
			if (pi != null) {

				perm.setDanger(Integer.parseInt(explarray[i + 1]));
				perm.setName(pi.name);

				String description;
				try {
					description = pi.loadDescription(pm).toString();
				} catch (NullPointerException e) {
					description = "";
					e.printStackTrace();
				}
				perm.setDescription(description);

				ArrayList<String> tempAppsName = new ArrayList<String>();

				// Relies on PermissionDog.applist being already filled. Each entry lists the
				// packages that request the permission.
				for (int o = 0; o < PermissionDog.applist.size(); o++) {

					if (PermissionDog.applist.get(o).getPermissions().contains(perm.getName())) {

						tempAppsName.add(PermissionDog.applist.get(o).getPname());
					}
				}
				perm.setAppsPackageName(tempAppsName);
				explHash.put(explarray[i], perm);
			}
		}
		return explHash;
	}

	/**
	 * Ritorna il PermissionInfo del permesso dato il suo nome, null in caso fallisca.
	 * @param permissionName: nome permesso dato in formato codice
	 *            (com.android...)
	 * @return pi: PermissionInfo del permesso, o null
	 */
	public static android.content.pm.PermissionInfo getPermissionInfoFromName(String permissionName) {
		PackageManager pm = PermissionDog.act.getPackageManager();
		android.content.pm.PermissionInfo pi = null;
		try {
			pi = pm.getPermissionInfo(permissionName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return pi;

	}

	/**
	 * Restituisce il valore (danger) dell'app data in input, ovvero la media dei valori di pericolosita' dei permessi,
	 * con penalita' applicata al numero di permessi totali
	 * @param permissionNames: l'array di stringhe relative ai permessi dell'app
	 * @return danger: il punteggio di pericolosita' dell'app
	 */
	public static float getDangerFromPermissions(String... permissionNames) {
		float danger = 0;
		float weight = 0;
		float STEP_FOR_PER = 0.08f;

		// Each known permission adds d² to danger and d to weight, so the result is a
		// danger-weighted average that favours high-risk permissions. An unknown permission, or a
		// failed lookup, counts as d = 2 (adding 4 and 2).
		for (int i = 0; i < permissionNames.length; i++) {
			try {
				if (PermissionDog.permissionsInfo.containsKey(permissionNames[i])) {

					danger += Math.pow(
							PermissionDog.permissionsInfo.get(permissionNames[i]).getDanger(),
							2);
					weight += PermissionDog.permissionsInfo.get(permissionNames[i]).getDanger();
				} else {
					danger += 4;
					weight += 2;
				}
			} catch (Exception e) {
				danger += 4;
				weight += 2;
			}
		}

		// Example with dangers 3 and 1: (9 + 1) / (3 + 1) = 2.5. Adding 2 × 0.08 gives 2.66, and
		// subtracting 0.7 gives 1.96.
		// An app with no permissions has no weight, and keeps 0 before the deduction.
		if (permissionNames.length > 0)
			danger /= weight;

		danger += permissionNames.length * STEP_FOR_PER;
		// Apps with a single permission get the larger deduction of 1.
		if (permissionNames.length < 2)
			danger -= 1;
		else
			danger -= 0.7f;

		// limiti
		if (danger > 5)
			danger = 5;
		else if (danger < 0)
			danger = 0;

		return danger;
	}

	/**
	 * Converts the list into an array for the varargs overload.
	 */
	public static float getDangerFromPermissions(ArrayList<String> permissions) {
		String[] perms = new String[permissions.size()];
		for (int i = 0; i < permissions.size(); i++)
			perms[i] = permissions.get(i);

		return Helpers.getDangerFromPermissions(perms);
	}

	/**
	 * Restituisce il valore del booleano salvato nelle shared-preference riguardo l'autoavvio del servizio
	 * (default: true).
	 */
	public static boolean prefgetRTPAutostart(Context mContext) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		// Autostart is on until it has been explicitly saved as false.
		return prefs.getBoolean("autostart", true);
	}

	/**
	 * Setta il valore del booleano salvato nelle shared-preference riguardo l'autoavvio del servizio.
	 * @param autostart: TRUE: autoavvio abilitato FALSE: autoavvio disabilitato
	 */
	public static void prefsetRTPAutostart(Context mContext, boolean autostart) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
		prefsPrivateEditor.putBoolean("autostart", autostart);
		prefsPrivateEditor.commit();

	}

	/**
	 * Restituisce il valore del booleano salvato nelle shared-preference riguardo il servizio... RITORNA TRUE se DEVE
	 * ESSERE AVVIATO, FALSE altrimenti.
	 */
	public static boolean prefgetService(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// -- vale di default: false
		return !prefs.getBoolean("disableService", false);
	}

	public static void prefEnableService(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
		prefsPrivateEditor.putBoolean("disableService", false);
		prefsPrivateEditor.commit();
		// setto la variabile statica cosi' mi salvo info sull'esecuzione del
		// srevizio
		MyService.stopService = false;
		// The preference is committed first, so a restart reads the enabled state.
		MyService.startservice();

	}

	public static void prefDisableService(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
		prefsPrivateEditor.putBoolean("disableService", true);
		prefsPrivateEditor.commit();
		// setto la variabile statica cosi' mi salvo info sull'esecuzione del
		// srevizio
		MyService.stopService = true;
		MyService.stopservice();

	}

	/**
	 * Restituisce il valore del booleano salvato nelle shared-preference riguardo l'app RealTimePermissionMonitor, se
	 * l'App deve essere inclusa nella gestione del RealTimePermission, ovvero se il processo deve essere killato
	 * nel caso abbia troppi o pericolosi permessi
	 */
	public static boolean prefIsAppIncluded(Context mContext, String pkgName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// -- vale di default: true
		// getBoolean: return the current value for key, or if there isn't one,
		// the given default value. It is false only if the app was
		// explicitly saved as excluded in the preferences.
		return prefs.getBoolean(pkgName, true);
	}

	public static void prefExcludeAppRealTime(Context mContext, String pkgName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefsPrivateEditor = prefs.edit();

		// the key is the package name
		prefsPrivateEditor.putBoolean(pkgName, false);

		prefsPrivateEditor.commit();

	}

	public static void prefIncludeAppRealTime(Context mContext, String pkgName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefsPrivateEditor = prefs.edit();

		// Removing the key, rather than writing true, restores the default value read by
		// prefIsAppIncluded.
		prefsPrivateEditor.remove(pkgName);
		prefsPrivateEditor.commit();
	}

	public static int getDrawableFromDanger(float danger) {

		float dangerround;
		// arrotondo a un decimale
		dangerround = (float) ((Math.round(danger * 10.0)) / 10.0);

		int dangerLevelImage;

		if (dangerround <= 1) {
			dangerLevelImage = R.drawable.l1;
		} else if (dangerround > 1 && dangerround <= 2) {
			dangerLevelImage = R.drawable.l2;
		} else if (dangerround > 2 && dangerround <= 3) {
			dangerLevelImage = R.drawable.l3;
		} else if (dangerround > 3 && dangerround <= 4) {
			dangerLevelImage = R.drawable.l4;
		} else if (dangerround > 4 && dangerround <= 5) {
			dangerLevelImage = R.drawable.l5;
		} else {
			dangerLevelImage = R.drawable.l1;
		}

		return dangerLevelImage;

	}

}
