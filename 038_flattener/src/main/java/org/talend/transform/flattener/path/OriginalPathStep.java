/*
 * Holds a path step's name and a stack of Avro types, pushed by addType and popped by removeType,
 * which DefaultOriginalPathProvider reads outermost first through getTypes.
 */
package org.talend.transform.flattener.path;

import org.apache.avro.Schema;

public class OriginalPathStep {
	
	private String name;
	
	private AvroType avroType;
	
	public OriginalPathStep(String name) {
		this.name = name;
	}
	
	/**
	 * Each new type becomes the top and links to the previous top.
	 */
	public void addType(Schema.Type type) {
		if (avroType == null) {
			avroType = new AvroType(type);
		}else {
			avroType = new AvroType(type, avroType);
		}
	}
	
	/**
	 * Pops the top type whatever type is passed.
	 */
	public void removeType(Schema.Type type) {
		avroType = avroType.getParent();
	}
	
	public String getName() {
		return name;
	}
	
	public boolean hasAvroType() {
		if (avroType != null) {
			return true;
		}
		return false;
	}
	
	public Schema.Type getType() {
		return avroType != null ? avroType.getType() : null;
	}
	
	/**
	 * Counts the chain, then fills the array from the end, so index 0 holds the first type added;
	 * needs at least one type.
	 */
	public Schema.Type[] getTypes() {
		Schema.Type[] types = new Schema.Type[avroType.getSize()];
		
		int i = types.length -1;
		AvroType at = avroType;
		while (i >= 0) {
			types[i--] = at.getType();
			at = at.getParent();
		}
		
		return types;
	}
	
	private static class AvroType {
		private Schema.Type type;
		private AvroType parent;
		
		public AvroType(Schema.Type type) {
			this(type, null);
		}
		
		public AvroType(Schema.Type type, AvroType parent) {
			this.type = type;
			this.parent = parent;
		}
		
		public AvroType getParent() {
			return parent;
		}
		
		public Schema.Type getType() {
			return type;
		}
		
		public int getSize() {
			int size = 1;
			AvroType at = parent;
			while (at != null) {
				size++;
				at = at.getParent();
			}
			
			return size;
		}
	}

}
