/*
 * Holds one asset's id, byte size and path, all fixed at construction.
 */
package ch.kingdoms.ndk;

/**
 * Resource class.
 */
class Resource {

	public final int 	id;
	public final int 	size;
	public final String path; 
	
	public Resource (int _id, int _size, String _path) {
		
		this.id 	= _id;
		this.size 	= _size;
		this.path 	= _path;
	}
}
