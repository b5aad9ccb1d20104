/*
 * El arranque de la app (no es una prueba): levanta el servidor de reemplazo en 127.0.0.1, apunta la app
 * a el y abre Splash, la actividad lanzadora, bajo Robolectric como lo haria un telefono con red y con la
 * firma del paquete. Pasados los 3 s del Splash imprime la pantalla a la que llega (actividad y textos
 * visibles) y la guarda en target/arranque/<Actividad>.png.
 * Se corre con: mvn -q test -Dtest=Arranque
 */
package servidor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirex.panataxi.cliente.Splash;
import com.renrirex.panataxi.database.DatabaseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		ServidorTaxi servidor = new ServidorTaxi();
		System.setProperty("panataxi.dominio", servidor.getDominio());
		System.setProperty("panataxi.geocodificacion", servidor.getGeocodificacion());

		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c3d") };

		Activity actual = Robolectric.buildActivity(Splash.class).setup().get();
		long limite = System.currentTimeMillis() + 20000;
		while (shadowOf(actual).peekNextStartedActivity() == null && System.currentTimeMillis() < limite) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		Intent siguiente = shadowOf(actual).getNextStartedActivity();
		if (siguiente != null) {
			actual = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}

		SQLiteDatabase db = DatabaseAdapter.open(app);
		StringBuilder pantalla = new StringBuilder("\n===== Pantalla: " + actual.getClass().getSimpleName() + " =====\n");
		textosVisibles(actual.getWindow().getDecorView(), pantalla);
		pantalla.append("----- Base de datos: ").append(DatabaseUtils.queryNumEntries(db, "lugares")).append(" lugares, ")
				.append(DatabaseUtils.queryNumEntries(db, "tarifa")).append(" tarifas (servidor en ").append(servidor.getDominio()).append(")\n");

		View raiz = actual.getWindow().getDecorView();
		Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		File png = new File("target/arranque/" + actual.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream salida = new FileOutputStream(png)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		pantalla.append("----- Imagen: ").append(png.getAbsolutePath()).append('\n');
		System.out.println(pantalla);
		servidor.detener();
	}

	private static void textosVisibles(View vista, StringBuilder salida) {
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			salida.append("  [").append(vista.getClass().getSimpleName()).append("] ").append(((TextView) vista).getText()).append('\n');
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				textosVisibles(((ViewGroup) vista).getChildAt(i), salida);
			}
		}
	}
}
