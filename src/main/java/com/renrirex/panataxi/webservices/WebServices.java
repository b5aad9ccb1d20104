/*
 * Sends a URL-encoded form by POST with a new Apache HTTP client on each call. It returns the
 * whole response body as a string and shuts the client down whether the call succeeds or throws.
 */
package com.renrirex.panataxi.webservices;

import com.renrirex.panataxi.util.Constantes;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class WebServices {

	/**
	 * Envia el formulario por POST y devuelve el cuerpo de la respuesta.
	 * @param timeout segundos de espera; null usa Constantes.TIMEOUT
	 */
	public static String Servicio_http(String url, List<NameValuePair> params, Integer timeout)
			throws ClientProtocolException, IOException {
		// The timeout is in seconds and becomes milliseconds here; a timeout of 10 gives 10000.
		// The same value is used for the connect timeout and the socket read timeout.
		int milisegundos = ((timeout != null) ? timeout : Constantes.TIMEOUT) * 1000;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, milisegundos);
		HttpConnectionParams.setSoTimeout(httpParams, milisegundos);

		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		DefaultHttpClient cliente = new DefaultHttpClient(httpParams);
		try {
			HttpResponse httpResponse = cliente.execute(httpPost);
			// The body is read into a string before the finally block runs, because the shutdown
			// releases the connection it streams from.
			return EntityUtils.toString(httpResponse.getEntity());
		} finally {
			cliente.getConnectionManager().shutdown();
		}
	}
}
