/* Stand-in del inicio de sesion de Facebook (un servicio de inicio de sesion que no se reconstruye). */
package com.facebook;

/**
 * Responde el perfil (JSON con id, name, last_name, email, birthday, gender) de la cuenta
 * con sesion iniciada, o null si no hay ninguna. Solo una prueba o el arranque inician sesion.
 */
public class CuentaFacebook {

	private static String perfil;

	public static void iniciarSesion(String perfilJson) {
		perfil = perfilJson;
	}

	public static String getPerfil() {
		return perfil;
	}
}
