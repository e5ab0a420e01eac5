package com.evtatix.client.util;

import com.evtatix.client.session.EvtaTixMessageFormatException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds a set of name-value pairs. Used by {@link EvtaTixMessage}
 * as a foundation for storing parameters.
 * 
 * Create empty {@link ParameterMap} for outgoing message creation. 
 * Existing {@link ParameterMap} for incoming
 * message parsing. See {@link EvtaTixMessage} documentation regarding string format and use.
 */
public class ParameterMap {
	/** Stores name-value pairs. */
	private Map<String, String> paramMap = new HashMap<String, String>();
	
	/**
	 * Creates an empty {@link ParameterMap}.
	 */
	public ParameterMap() { }

	/**
	 * Creates a {@link ParameterMap} from a string of params.
	 * @param params string containing all parameters as a string.
	 * @throws IllegalArgumentException if the parameters are incorrectly encoded
	 * or it is an invalid string.
	 */
	public ParameterMap(String params) throws IllegalArgumentException {
		StringTokenizer tk = new StringTokenizer(params);
		
    	while (tk.hasMoreTokens()) {
    		String param = tk.nextToken();
    		StringTokenizer pairTokens = new StringTokenizer(param, "=");
    		if (pairTokens.countTokens() != 2)
    			throw new IllegalArgumentException();

    		String name = pairTokens.nextToken().toUpperCase(Locale.ENGLISH);
    		String value = URLEncoding.decode(pairTokens.nextToken());

    		this.paramMap.put(name, value);
    	}		
	}
	
	/**
	 * Test if the parameter was specified.
	 * @param name name of the parameter.
	 * @return true if parameter is present, false otherwise.
	 */
	public boolean contains(String name) {
		return paramMap.containsKey(name.toUpperCase(Locale.ENGLISH));
	}
	
	/**
	 * Remove the parameter. 
	 * @param name name of the parameter.
	 */
	public void remove(String name) {
		paramMap.remove(name.toUpperCase(Locale.ENGLISH));
	}

	/**
	 * Returns number of parameters in the map.
	 * @return number of defined parameters.
	 */
	public int size() {
		return paramMap.size();
	}
	
	/**
	 * Gets the value of a parameter in string format.
	 * @param name name of parameter.
	 * @return value of parameter.
	 * @throws EvtaTixMessageFormatException if the parameter is not defined.
	 */
	public String getString(String name) throws EvtaTixMessageFormatException {
		String value = paramMap.get(name.toUpperCase(Locale.ENGLISH));

		if (value == null)
			throw new EvtaTixMessageFormatException("Param \"" + name + "\" not defined.");

		return value;
	}
	
	/**
	 * Gets the value of a parameter as a double. 
	 * @param name name of parameter.
	 * @return value of parameter as double.
	 * @throws EvtaTixMessageFormatException if the parameter is not defined
	 * or is not a double.
	 */
	public double getDouble(String name) throws EvtaTixMessageFormatException {
		String value = getString(name);

		try {
			return Double.parseDouble(value);
		}
		catch (NumberFormatException e) {
			throw new EvtaTixMessageFormatException("Param \"" + name + "\" not a double (\"" + value + "\")");
		}
	}

	/**
	 * Gets the value of a parameter as an int. 
	 * @param name name of parameter.
	 * @return value of parameter as int.
	 * @throws EvtaTixMessageFormatException if the parameter is not defined
	 * or is not an int.
	 */
	public int getInteger(String name) throws EvtaTixMessageFormatException {
		String value = getString(name);

		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			throw new EvtaTixMessageFormatException("Param \"" + name + "\" not an int (\"" + value + "\")");
		}
	}

	/**
	 * Gets the value of a parameter as a long. 
	 * @param name name of parameter.
	 * @return value of parameter as long.
	 * @throws EvtaTixMessageFormatException if the parameter is not defined
	 * or is not a long.
	 */	
	public long getLong(String name) throws EvtaTixMessageFormatException {
		String value = getString(name);

		try {
			return Long.parseLong(value);
		}
		catch (NumberFormatException e) {
			throw new EvtaTixMessageFormatException("Param \"" + name + "\" not a long (\"" + value + "\")");
		}
	}

	/**
	 * Gets the value of a parameter as a boolean. The parameter
	 * must be an integer; zero is false and any other value is true.
	 * A non-integer value will throw a {@link EvtaTixMessageFormatException}
	 * 
	 * @param name name of parameter.
	 * @return value of parameter as boolean.
	 * @throws EvtaTixMessageFormatException if the parameter is not defined
	 * or is not a boolean.
	 */
	public boolean getBoolean(String name) throws EvtaTixMessageFormatException {
		String value = getString(name);
		
		try {
			return (Integer.parseInt(value) != 0);
		}
		catch (NumberFormatException e) {
			throw new EvtaTixMessageFormatException("Param \"" + name + "\" not a boolean (\"" + value + "\")");
		}
	}
	
	/**
	 * Gets the value of a parameter as a {@link ParameterMap}. 
	 * @param name name of parameter.
	 * @return value of parameter as {@link ParameterMap}.
	 * @throws EvtaTixMessageFormatException if the parameter is not defined.
	 */
	public ParameterMap getParameterMap(String name) throws EvtaTixMessageFormatException {
		return new ParameterMap(getString(name));
	}

	/**
	 * Returns the value of a parameter as any given Enum type parameter, and throws exception
	 * if the name is wrong or the parameter is not defined. Called similar to:
	 * 
	 * <pre>
	 * requestType = getEnum("MODE", EvtaTixPowerModeControl.RequestType.class);
	 * </pre> 
	 * 
	 * @param name name of the enum parameter.
	 * @param clazz class representing the enum type.
	 * @return Enum value requested.
	 * @throws EvtaTixMessageFormatException if the parameter is not defined
	 * or is not the correct Enum type.
	 */
	public <T extends Enum<T>> T getEnum(String name, Class<T> clazz) throws EvtaTixMessageFormatException {
		String value = getString(name);
		try {
			return Enum.valueOf(clazz, value);
		}
		catch (IllegalArgumentException e) {
			throw new EvtaTixMessageFormatException("Param \"" + name + "\" not correct Enum (\"" + value + "\")");
		}		
	}
	
	/**
	 * Adds a parameter. If the parameter is already present, it is overwritten.
	 * @param name parameter name.
	 * @param value parameter value.
	 * @throws IllegalArgumentException if value is null or empty string.
	 */
	public void set(String name, String value) {
		if (value == null || value.length() == 0)
			throw new IllegalArgumentException();

		paramMap.put(name.toUpperCase(Locale.ENGLISH), value);
	}
		
	/**
	 * Adds a parameter. If the parameter is already present, it is overwritten.
	 * @param name parameter name.
	 * @param value parameter value.
	 */
	public void set(String name, double value) {
		paramMap.put(name.toUpperCase(Locale.ENGLISH), Double.toString(value));
	}
	
	/**
	 * Adds a parameter. If the parameter is already present, it is overwritten.
	 * @param name parameter name.
	 * @param value parameter value.
	 */
	public void set(String name, boolean value) {
		paramMap.put(name.toUpperCase(Locale.ENGLISH), value ? "1" : "0");
	}
	
	/**
	 * Adds a parameter. If the parameter is already present, it is overwritten.
	 * @param name parameter name.
	 * @param value parameter value.
	 */
	public void set(String name, long value) {
		paramMap.put(name.toUpperCase(Locale.ENGLISH), Long.toString(value));
	}
	
	/**
	 * Adds an enum-valued parameter. If the parameter is already present, 
	 * it is overwritten.
	 * @param name parameter name.
	 * @param value enum parameter value.
	 * @throws IllegalArgumentException if value is null.
	 */
	public void set(String name, Enum<?> value) {
		if (value == null)
			throw new IllegalArgumentException();
		
		paramMap.put(name.toUpperCase(Locale.ENGLISH), value.name());
	}
	
	/**
	 * Returns the {@link ParameterMap} as a String of parameters. 
	 * See {@link EvtaTixMessage} for syntax details.
	 * 
	 * @return string containing all parameters using the EvtaTix
	 * message format.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		for(Map.Entry<String, String> e : paramMap.entrySet()) {
			if (first)
				first = false;
			else
				sb.append(' ');
			
			sb.append(e.getKey());
			sb.append('='); 
			sb.append(URLEncoding.encode(e.getValue()));
		}
		
		return sb.toString();
	}
	
	/**
	 * Clones the {@link ParameterMap}.
	 * @return reference to a new cloned {@link ParameterMap}.
	 */
	public ParameterMap clone() {
		ParameterMap map = new ParameterMap();
		map.paramMap.putAll(this.paramMap);
		return map;
	}
}
