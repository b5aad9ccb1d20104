package com.renrirex.panataxi.util;

public class Constantes {
	
	//set your target host1 address.
	public static final String DOMINIO = System.getProperty("panataxi.dominio", "https://www.taxi-backend.example/panataxi/");
	// El servicio web que se encarga de manejar las peticiones.
	public static final String SERVICIO = DOMINIO + "webservices/";	
	public static final String URL_IMAGENES = DOMINIO + "fotosConductores/";
	// Servicio de geocodificacion inversa (direccion de un punto).
	public static final String GEOCODIFICACION = System.getProperty("panataxi.geocodificacion", "https://maps.googleapis.com/maps/api/geocode/json");
	
	
	//Constantes para la BD.
	public static final String DATABASE_NAME = "limataxi";
	
	public static final int DATABASE_VERSION = 1;
	//Constantes para las peticiones HTTP.
	public static final int TIMEOUT = 45; // medido en segundos.
	
	//Confirmar la respuesta del conductor
	public static final String CONSULTAR_ESTADO_CONDUCTOR = SERVICIO + "ws_cli_consultaRespuestaConductor.php"; 
	
	public static final String CANCERLAR_SERVICIO = SERVICIO + "ws_cli_cancelarServicio.php";
	//Obtenemos los lugares
	public static final String SINCRONIZAR_LUGARES = SERVICIO + "ws_cli_actualizarLugares.php"; 
	//Obtenemos las tarifas	
	public static final String SINCRONIZAR_TARIFAS = SERVICIO + "ws_cli_actualizarTarifario.php"; 
//Permite registrar un cliente particular 	
	public static final String REGISTRAR_CLIENTE = SERVICIO + "ws_cli_registrarParticular.php";
	//Registro de reservas
	public static final String SOLICITAR_RESERVA = SERVICIO + "ws_cli_guardarReserva.php";
		
	//Consultar el valor del Factor Tarifario
	public static final String SINCRONIZAR_FACTOR_TARIFARIO = SERVICIO + "ws_cli_consultaFactorTarifario.php"; 
	
	public static final String INICIAR_SESION_PARTICULAR = SERVICIO + "ws_cli_loginParticular.php";
	
	public static final String LISTAR_RESERVAS = SERVICIO + "ws_cli_listarReservas.php";
	
	public static final String INICIAR_SESION_EMPRESARIAL = SERVICIO + "ws_cli_loginEmpresarial.php";
	
	public static final String SOLICITAR_SERVICIO = SERVICIO + "ws_cli_guardarServicio.php";
	public static final String CONDUCTORES_DISPONIBLES = SERVICIO + "ws_cli_listarConductoresDisponibles.php";
	public static final String CALIFICAR_TAXISTA = SERVICIO +"ws_cli_calificarConductor.php";
	public static final String ASIGNAR_SERVICIO_A_CONDUCTOR = SERVICIO + "ws_cli_asignarServicioConductor.php";
}
