package com.belsalix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start here (README): with the server stand-in running, opens the activity that the
 * manifest names for the launcher intent, under Robolectric, and prints what the screen shows.
 */
public class Inicia extends TesteComServidor {

	@Test
	public void abreOLauncher() throws Exception {
		// setPackage limits resolution to this app's own launcher activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
		// The class comes from the manifest, so a new launcher activity needs no change here.
		Activity tela = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
				launcher).setup().get();
		System.out.println(tela.getTitle() + " (" + info.activityInfo.name + ")");
		imprime(tela.getWindow().getDecorView());
	}

	/**
	 * Prints the visible TextViews depth-first. An empty one shows its hint in brackets.
	 */
	private void imprime(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView texto = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + ": " + texto.getText()
					+ (texto.getText().length() == 0 ? "[" + texto.getHint() + "]" : ""));
		}
		// Views that are not groups have no children to visit.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			imprime(((ViewGroup) view).getChildAt(i));
		}
	}
}
