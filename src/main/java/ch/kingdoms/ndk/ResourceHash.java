/*
 * Keeps two maps filled together, so a resource can be found from its name or from its numeric id.
 */
package ch.kingdoms.ndk;

import java.util.HashMap;

/**
 * Looks up resources by name and resource names by id.
 */
class ResourceHash {

	private final HashMap<String, Resource> 	f_resourcesHash;
	private final HashMap<Integer, String> 		f_idNameHash;

	public ResourceHash () {
		
		f_resourcesHash = new HashMap<String, Resource>();
		f_idNameHash 	= new HashMap<Integer, String>();
	}
	
	/**
	 * Putting the same name again replaces its Resource, while the old id still maps to that name.
	 */
	public void put (String _name, int _id, int _size, String _path) {
		
		f_idNameHash.put(_id, _name);
		f_resourcesHash.put(_name, new Resource(_id, _size, _path));
	}
	
	public Resource getResource (String _name) {
		
		return f_resourcesHash.get(_name);
	}
	
	public String getName (int _id) {
		
		return f_idNameHash.get(_id);
	}
}
