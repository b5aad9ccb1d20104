/*
 * Robolectric tests of the account flows: the client menu, particular registration (typed or
 * filled from Facebook) and company login, all run against PruebaBase's replacement server. Each
 * test types into real EditTexts and clicks. It then uses esperar to pump the main looper until
 * the server's asynchronous reply shows up as a started activity or a toast, and checks what
 * SPCliente stored. A particular client is expected to be stored as id "1000", type "1", factor
 * "0" with operation "S". The company user is expected as "500", "2", "1.5" with "M". These are
 * the same values conSesion writes.
 */
package com.renrirex.panataxi.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.facebook.CuentaFacebook;
import com.renrirex.panataxi.util.SPCliente;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CuentasTest extends PruebaBase {

	/**
	 * Runs after every test. registroDesdeFacebookLlegaLlenoYRegistra opens a Facebook session and
	 * facebookSinCuentaLoDiceYSeQueda expects none, so the session is reset to null each time.
	 */
	@After
	public void cerrarFacebook() {
		CuentaFacebook.iniciarSesion(null);
	}

	private static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/**
	 * Names and surnames are fixed; callers change only the five fields that the validation cases
	 * need.
	 */
	private static void llenarRegistro(Activity a, String usuario, String correo, String celular, String clave, String confirmacion) {
		escribir(a, R.id.edtNombres, "Rosa");
		escribir(a, R.id.edtApellidos, "Flores");
		escribir(a, R.id.edtCorreo, correo);
		escribir(a, R.id.edtCelular, celular);
		escribir(a, R.id.edtUsuario, usuario);
		escribir(a, R.id.edtContrasenha, clave);
		escribir(a, R.id.edtConfirmarContrasenha, confirmacion);
	}

	/**
	 * Compares only the latest toast, so a matching toast that another toast has already replaced
	 * does not count. Calling equals on texto also copes with there being no toast yet.
	 */
	private void esperarToast(String texto) {
		esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void menuSinClienteLlevaARegistroYLoginEmpresarial() {
		MenuCliente menu = Robolectric.buildActivity(MenuCliente.class).setup().get();
		menu.findViewById(R.id.btnRegistrarse).performClick();
		// getNextStartedActivity consumes the intent, so the second assertion sees only the launch
		// caused by the second click.
		assertEquals(RegistroCliente.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btnLoginEmpresarial).performClick();
		assertEquals(LoginEmpresarial.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuConClienteGuardadoAbreTabs() {
		// With a client id stored before setup, the menu goes straight to Tabs and finishes during
		// creation, without any click.
		SPCliente.setIdCliente(ctx, "500");
		MenuCliente menu = Robolectric.buildActivity(MenuCliente.class).setup().get();
		assertEquals(Tabs.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void registroParticularGuardaElClienteYAbreTabs() {
		RegistroCliente registro = Robolectric.buildActivity(RegistroCliente.class).setup().get();
		llenarRegistro(registro, "rflores", "rosa@correo.pe", "987654321", "secreta", "secreta");
		registro.findViewById(R.id.btnRegistrar).performClick();

		// peekNextStartedActivity does not consume the intent, so the getNextStartedActivity call
		// below still gets it.
		esperar(() -> shadowOf(registro).peekNextStartedActivity() != null);
		assertEquals(Tabs.class.getName(), shadowOf(registro).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1000", SPCliente.getIdCliente(ctx));
		assertEquals("1", SPCliente.getTipoCliente(ctx));
		assertEquals("0", SPCliente.getTarifaValorCliente(ctx));
		assertEquals("S", SPCliente.getTarifaOperacionCliente(ctx));

		// The server keeps the first registration until the next @Before calls reiniciar. The same
		// username "rflores" with another email is therefore refused, and no activity starts.
		RegistroCliente otra = Robolectric.buildActivity(RegistroCliente.class).setup().get();
		llenarRegistro(otra, "rflores", "otro@correo.pe", "987654321", "x", "x");
		otra.findViewById(R.id.btnRegistrar).performClick();
		esperarToast("El usuario ya está registrado.");
		assertNull(shadowOf(otra).getNextStartedActivity());
	}

	@Test
	public void registroConRespuestaQueNoEsJsonCierraElDialogoYAvisa() {
		// setRoto makes the server answer with a body that is not JSON. The test expects the
		// connection-error toast and the progress dialog closed.
		servidor.setRoto(true);
		RegistroCliente registro = Robolectric.buildActivity(RegistroCliente.class).setup().get();
		llenarRegistro(registro, "rflores", "rosa@correo.pe", "987654321", "secreta", "secreta");
		registro.findViewById(R.id.btnRegistrar).performClick();
		esperarToast(ctx.getString(R.string.msj_error_conexion));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void registroValidaCadaCampoSinEnviarNada() {
		RegistroCliente registro = Robolectric.buildActivity(RegistroCliente.class).setup().get();
		// Each row holds usuario, correo, celular, clave, confirmacion and the expected toast.
		// There is one failing rule per row: an empty phone, an email with no dot after the @,
		// passwords that differ, and an 8-digit phone where the valid one has 9. The toast is read
		// right after the click with no waiting, so the checks run before any request.
		String[][] casos = {
				{ "rflores", "rosa@correo.pe", "", "secreta", "secreta", "Complete todos los campos." },
				{ "rflores", "rosa@correo", "987654321", "secreta", "secreta", "El correo electrónico no es válido." },
				{ "rflores", "rosa@correo.pe", "987654321", "secreta", "otra", "Las contraseñas no coinciden." },
				{ "rflores", "rosa@correo.pe", "98765432", "secreta", "secreta", "El número de celular no es válido." } };
		for (String[] caso : casos) {
			llenarRegistro(registro, caso[0], caso[1], caso[2], caso[3], caso[4]);
			registro.findViewById(R.id.btnRegistrar).performClick();
			assertEquals(caso[5], ShadowToast.getTextOfLatestToast());
		}
		// The form still holds the last row's 8-digit phone, so this click must also stop at
		// validation: nothing opens and no id is saved.
		registro.findViewById(R.id.btnRegistrar).performClick();
		assertNull(shadowOf(registro).getNextStartedActivity());
		assertNull(SPCliente.getIdCliente(ctx));
	}

	@Test
	public void registroDesdeFacebookLlegaLlenoYRegistra() {
		// The registration screen is expected to copy name, last_name and email, and to use the
		// email as the username too.
		CuentaFacebook.iniciarSesion("{\"id\":\"77\",\"name\":\"Pedro\",\"last_name\":\"Salas\",\"email\":\"pedro@fb.pe\"}");
		MenuCliente menu = Robolectric.buildActivity(MenuCliente.class).setup().get();
		menu.findViewById(R.id.btnFacebook).performClick();
		// siguiente waits for the menu's launch, checks its target and builds
		// RegistroClienteDesdeFacebook from that same intent, so the extras reach it.
		RegistroClienteDesdeFacebook registro = siguiente(menu, RegistroClienteDesdeFacebook.class);

		assertEquals("Pedro", ((EditText) registro.findViewById(R.id.edtNombres)).getText().toString());
		assertEquals("Salas", ((EditText) registro.findViewById(R.id.edtApellidos)).getText().toString());
		assertEquals("pedro@fb.pe", ((EditText) registro.findViewById(R.id.edtCorreo)).getText().toString());
		assertEquals("pedro@fb.pe", ((EditText) registro.findViewById(R.id.edtUsuario)).getText().toString());

		escribir(registro, R.id.edtCelular, "912345678");
		escribir(registro, R.id.edtContrasenha, "fb123");
		escribir(registro, R.id.edtConfirmarContrasenha, "fb123");
		registro.findViewById(R.id.btnRegistrar).performClick();
		esperar(() -> shadowOf(registro).peekNextStartedActivity() != null);
		assertEquals(Tabs.class.getName(), shadowOf(registro).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", SPCliente.getTipoCliente(ctx));
		assertEquals("1000", SPCliente.getIdCliente(ctx));
	}

	@Test
	public void facebookSinCuentaLoDiceYSeQueda() {
		MenuCliente menu = Robolectric.buildActivity(MenuCliente.class).setup().get();
		menu.findViewById(R.id.btnFacebook).performClick();
		// @After left no Facebook session, so the button only shows a toast and the menu stays.
		assertEquals(ctx.getString(R.string.msj_sin_cuenta_facebook), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void loginEmpresarialGuardaElFactorDeLaEmpresaYAbreTabs() {
		LoginEmpresarial login = Robolectric.buildActivity(LoginEmpresarial.class).setup().get();
		escribir(login, R.id.edtUsuarioLoginEmp, "jperez");
		escribir(login, R.id.edtCodigoEmpresaLoginEmp, "EMP01");
		escribir(login, R.id.edtPassEmpresaLoginEmp, "clave123");
		login.findViewById(R.id.btnIniciarSesion).performClick();

		esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(Tabs.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("500", SPCliente.getIdCliente(ctx));
		assertEquals("2", SPCliente.getTipoCliente(ctx));
		assertEquals("1.5", SPCliente.getTarifaValorCliente(ctx));
		assertEquals("M", SPCliente.getTarifaOperacionCliente(ctx));
	}

	@Test
	public void loginEmpresarialValidaYMuestraElMensajeDelServidor() {
		LoginEmpresarial login = Robolectric.buildActivity(LoginEmpresarial.class).setup().get();
		// The checks run in a fixed order. With everything empty the user field is reported first,
		// and once it is filled the company code is reported.
		login.findViewById(R.id.btnIniciarSesion).performClick();
		assertEquals(ctx.getString(R.string.msj_usuario_vacio_emp), ShadowToast.getTextOfLatestToast());
		escribir(login, R.id.edtUsuarioLoginEmp, "jperez");
		login.findViewById(R.id.btnIniciarSesion).performClick();
		assertEquals(ctx.getString(R.string.msj_codigo_empresa_vacio_emp), ShadowToast.getTextOfLatestToast());

		escribir(login, R.id.edtCodigoEmpresaLoginEmp, "EMP01");
		escribir(login, R.id.edtPassEmpresaLoginEmp, "mala");
		// A wrong password passes local validation and reaches the server. The server's own
		// message is then shown as a toast, and nothing is stored.
		login.findViewById(R.id.btnIniciarSesion).performClick();
		esperarToast("Usuario, código de empresa o contraseña incorrectos.");
		assertNull(SPCliente.getIdCliente(ctx));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
