package es.selmeria.libraries.utils;

import cat.barcelonavisual.RA.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Clase utilitaria para facilitar la conexión http mediante los metodos GET y POST
 */
@SuppressWarnings({"unused", "deprecation" })
public class HttpUtil {

	/**
	 * @param uri - URL base a la que se desea conectar.
	 * @param params - Parametros que se desean enviar en un formato QueryString
	 * @return contenido de la respuesta
	 * @throws Exception
	 */
	public StringBuilder get(String uri, StringBuilder params) throws Exception{
		//Leemos la salida
		URL url;
		
		if(params == null || params.length() == 0)	{
			url = new URL(uri.toString());
		}else{
			StringBuilder queryString = new StringBuilder();
			// params is appended verbatim after "?", so the caller must pass an already encoded
			// query string.
			queryString.append(uri).append("?").append(params);
			
			url = new URL(queryString.toString());
		}
		
		URLConnection conexion = url.openConnection();
		//Timeout de recepcion de informacion
		conexion.setReadTimeout(Constants.TIME_OUT_DATA);
		//Timeout de la conexion
		conexion.setConnectTimeout(Constants.TIME_OUT_CONN);
		// The connection is made here, so both timeouts must be set before this call to take
		// effect.
		BufferedReader in = new BufferedReader(
		new InputStreamReader(
		conexion.getInputStream()));
		
		StringBuilder resultado = new StringBuilder();
		
		// Reads one char at a time with the platform default charset until end of stream; an empty
		// body returns an empty builder.
		try {
			int intObtenido = in.read();
			while(intObtenido != -1){
				resultado.append((char)intObtenido);
				intObtenido = in.read();
			}
		} finally {
			in.close();
		}
		
		return resultado;		
	}
	
	/**
	 * @param uri - Direccion donde se realizara la operacion POST
	 * @param params - Conjunto de pares clave-valor en un mapa
	 * @return contenido de la respuesta, o null si no hay entidad
	 * @throws IOException
	 */
	public  String post(String uri, Map<String, String> params) throws IOException{
        String result = null;
        
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.TIME_OUT_CONN);
		// Set the timeout in milliseconds for the retrieval of data.
		HttpConnectionParams.setSoTimeout(httpParameters, Constants.TIME_OUT_DATA);
        
		// Each call builds its own client, so no connections are shared between calls.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(uri);
        HttpContext localContext = new BasicHttpContext();
        
        try {
        	 // With null params the POST is sent with no body.
        	 if(params != null){
	        	 MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	
	     		for(Iterator<String> it = params.keySet().iterator();it.hasNext();){
	    			String key = it.next();
	    			String value = params.get(key);
	    			
	    			entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
	
	    		}	
	    		
	         	httppost.setEntity(entity);
	        }
        	
            HttpResponse response = httpclient.execute(httppost, localContext);
            HttpEntity resEntity = response.getEntity();

            // Without a response entity the method returns null rather than an empty string.
            if(resEntity != null){
                result = EntityUtils.toString(resEntity);
                resEntity.consumeContent();
            }
        	
        }catch (IOException e) {
			// Rethrown after logging so callers still see the failure.
			e.printStackTrace();
			throw e;
		}finally{ 
			// Runs on success and failure alike, closing this call's connections.
			httpclient.getConnectionManager().shutdown();
		}
        
		return result;
		
	}

}
