/*
 * Wraps the app's web service calls: each public method puts its arguments into a parameter map,
 * posts it through the shared HttpUtil to a service path appended to BVConstants.URL_WS, and
 * passes the response text to that service's parser, returning the parsed list. Most calls also
 * send the language code from BVConstants.IDIOMA as lang. Network errors reach the caller as
 * IOException; this class catches nothing and retries nothing.
 */
package cat.barcelonavisual.utils;

import android.util.Log;

import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.models.BVDatxidxlangModel;
import cat.barcelonavisual.models.BVFamiliaModel;
import cat.barcelonavisual.models.BVFamilyModel;
import cat.barcelonavisual.models.BVFotoModel;
import cat.barcelonavisual.models.BVFotoxgrModel;
import cat.barcelonavisual.models.BVFotoxzonafamModel;
import cat.barcelonavisual.models.BVFotoxzonagrModel;
import cat.barcelonavisual.models.BVGrupoModel;
import cat.barcelonavisual.models.BVInternoModel;
import cat.barcelonavisual.models.BVPortadaModel;
import cat.barcelonavisual.parsers.BVDatsxidxlangParser;
import cat.barcelonavisual.parsers.BVFamiliasParser;
import cat.barcelonavisual.parsers.BVFamiliesParser;
import cat.barcelonavisual.parsers.BVFotosParser;
import cat.barcelonavisual.parsers.BVFotosporzonafamParser;
import cat.barcelonavisual.parsers.BVFotosxgrParser;
import cat.barcelonavisual.parsers.BVFotosxzonagrParser;
import cat.barcelonavisual.parsers.BVGruposParser;
import cat.barcelonavisual.parsers.BVInternosParser;
import cat.barcelonavisual.parsers.BVPortadasParser;

import es.selmeria.libraries.utils.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BVHttpUtil {

    private HttpUtil httpUtil = new HttpUtil();

    /**
     * Joins base URL and service name by plain string concatenation, so each service name is sent
     * exactly as written, with its own trailing slash or index.php.
     */
    private String post(final String nombreServicio, final Map<String, String> parametros)
            throws IOException {

        return httpUtil.post(BVConstants.URL_WS + nombreServicio, parametros);
    }


    /**
     * Sends only idfam, with no lang parameter, unlike most other calls here.
     */
    public List<BVFamilyModel> getFamilies(String idfam) throws IOException {

        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("idfam", idfam);

        String resultado = post("crslfamilia/", parametros);

        return BVFamiliesParser.parse(resultado);
    }

    public List<BVInternoModel> getInternos(String idfam) throws IOException {

        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("idfam", idfam);
        parametros.put("lang", BVConstants.IDIOMA);

        String resultado = post("crslinterno/", parametros);

        return BVInternosParser.parse(resultado);
    }

    /**
     * Passes null instead of a parameter map, so what is sent depends on how HttpUtil.post handles
     * a null map.
     */
    public List<BVPortadaModel> getPortadas() throws IOException {
        String resultado = post("crslportada/", null);

        return BVPortadasParser.parse(resultado);
    }

    public List<BVFamiliaModel> getFamilias() throws IOException {

        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("lang", BVConstants.IDIOMA);

        String resultado = post("listfamilias/index.php", parametros);

        return BVFamiliasParser.parse(resultado);
    }

    public List<BVFotoxgrModel> getFotoxgr(String idgr, String idfam) throws IOException {

        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("idgr", idgr);
        parametros.put("lang", BVConstants.IDIOMA);
        parametros.put("idfam", idfam);

        // Logs the parameter map before the call and the raw response after it, at debug level
        // through android.util.Log.
        Log.d("httputil", "getFotoxgr: " + parametros.toString());

        String resultado = post("fotoxgr/", parametros);

        Log.d("httputil", "getFotoxgr: " + resultado);

        return BVFotosxgrParser.parse(resultado);
    }

    public List<BVGrupoModel> getGrupos(String idfam) throws IOException {

        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("idfam", idfam);
        parametros.put("lang", BVConstants.IDIOMA);

        String resultado = post("grupos/", parametros);

        return BVGruposParser.parse(resultado);

    }

    /**
     * Coordinates and family id are boxed values turned into text with toString(), so a null
     * argument throws NullPointerException before any request is made; for example, lat 41.38 is
     * sent as "41.38".
     */
    public List<BVFotoxzonafamModel> getFotoxzonafam(Double lat, Double lon, Integer idfam) throws IOException {

        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("lat", lat.toString());
        parametros.put("lon", lon.toString());
        parametros.put("idfam", idfam.toString());
        parametros.put("lang", BVConstants.IDIOMA);

        String resultado = post("fotoxzonafam/", parametros);

        return BVFotosporzonafamParser.parse(resultado);

    }

    /**
     * Same conversion as getFotoxzonafam plus idgr; any null Double or Integer argument throws
     * NullPointerException before posting.
     */
    public List<BVFotoxzonagrModel> getFotoxzonagr(Double lat, Double lon, Integer idgr, Integer idfam) throws IOException {

        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("lat", lat.toString());
        parametros.put("lon", lon.toString());
        parametros.put("idgr", idgr.toString());
        parametros.put("lang", BVConstants.IDIOMA);
        parametros.put("idfam", idfam.toString());

        String resultado = post("fotoxzonagr/index.php", parametros);

        return BVFotosxzonagrParser.parse(resultado);
    }

    /**
     * Here id is an Integer converted with toString(), while idfam is passed through as given; the
     * call also logs both at error level under the PARSER tag.
     */
    public List<BVDatxidxlangModel> getDatxidxlang(Integer id, String idfam) throws IOException {

        es.selmeria.libraries.utils.Log.e("PARSER", id + " " + idfam);

        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("id", id.toString());
        parametros.put("lang", BVConstants.IDIOMA);
        parametros.put("idfam", idfam);

        String resultado = post("datxidxlang/index.php", parametros);

        return BVDatsxidxlangParser.parse(resultado);
    }

    public List<BVFotoModel> getFotos(String idfam) throws IOException {

        Map<String, String> parametros = new HashMap<String, String>();
        parametros.put("lang", BVConstants.IDIOMA);
        parametros.put("idfam", idfam);

        String resultado = post("fotos/index.php", parametros);

        return BVFotosParser.parse(resultado);
    }
}
