package es.selmeria.libraries.application;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Aplicacion que guarda valores de configuracion en memoria
 * 
 */
public class AtlApplication extends Application {
	
    // Valores de configuracion de enteros
    private Map<String, Integer> intValues = new HashMap<String, Integer>();
    
    // Valores de configuracion de enteros largos
    private Map<String, Long> longValues = new HashMap<String, Long>();
    
    // Valores de configuracion de cadenas
    private Map<String, String> stringValues = new HashMap<String, String>();    

    // Valores de configuracion de booleanos
    private Map<String, Boolean> booleanValues = new HashMap<String, Boolean>();
    
    // Valores de configuracion de cualquier objeto
    private Map<String, Object> objectValues = new HashMap<String, Object>();
    
    /**
     * Aniade un valor de configuracion de un entero
     * @param tagReference
     * @param value
     */
    public void setIntConfigValue(String tagReference, int value){    
		// Values live only in these in-memory maps and are not persisted. The maps are plain
		// HashMaps without synchronization.
		intValues.put(tagReference, Integer.valueOf(value));
    }
    
    /**
     * Obtiene el valor de un entero
     * @param tagReference
     * @return
     */
    public int getIntConfigValue(String tagReference){
	   // A missing key returns -1, which cannot be told apart from a stored -1.
	   if(intValues.containsKey(tagReference)){		    
		   // The value is never null here, since the setter only stores boxed primitives.
		   return intValues.get(tagReference);
	   }
	   return -1;
	}    

    /**
     * Aniade un valor de configuracion de un entero largo
     * @param tagReference
     * @param value
     */
    public void setLongConfigValue(String tagReference, long value){    
		longValues.put(tagReference, Long.valueOf(value));
    }
    
    /**
     * Obtiene el valor de un entero largo
     * @param tagReference
     * @return
     */
    public long getLongConfigValue(String tagReference){
	   // Same rule as for ints: a missing key returns -1L.
	   if(longValues.containsKey(tagReference)){		    
		   return longValues.get(tagReference);
	   }
	   return -1;
	}        

    /**
     * Aniade un valor de configuracion de cadena
     * @param tagReference
     * @param value
     */
    public void setStringConfigValue(String tagReference, String value){    
    	stringValues.put(tagReference, value);
    }
    
    /**
     * Obtiene el valor de una cadena
     * @param tagReference
     * @return
     */
    public String getStringConfigValue(String tagReference){
	   // A missing key returns an empty string, but a stored null is returned as null.
	   if(stringValues.containsKey(tagReference)){		    
		   return stringValues.get(tagReference);
	   }   
	   return "";
	}    
    
    /**
     * Aniade un valor de configuracion de booleano
     * @param tagReference
     * @param value
     */
    public void setBooleanConfigValue(String tagReference, boolean value){    
		booleanValues.put(tagReference, Boolean.valueOf(value));
    }
    
    /**
     * Obtiene el valor de un booleano
     * @param tagReference
     * @return
     */
    public boolean getBooleanConfigValue(String tagReference){
	   // A missing key reads as false, the same as a stored false.
	   if(booleanValues.containsKey(tagReference)){		    
		   return Boolean.valueOf(booleanValues.get(tagReference)).booleanValue();
	   }
	   return false;
	}
    
    /**
     * Aniade un valor de configuracion de cualquier objeto
     * @param tagReference
     * @param value
     */
    public void setObjectConfigValue(String tagReference, Object value){    
		objectValues.put(tagReference, value);
    }
    
    /**
     * Obtiene cualquier objeto
     * @param tagReference
     * @return
     */
    public Object getObjectConfigValue(String tagReference){
	   // Returns null both for a missing key and for a stored null. Callers cast the result
	   // themselves.
	   if(objectValues.containsKey(tagReference)){		    
		   return objectValues.get(tagReference);
	   }
	   return null;
	}

}
