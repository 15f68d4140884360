/*
 * Holds one private ID that no outside code can read or set.
 */
package com.zalrovex.classes;

public class ProductValueObject {
	private String ID;
}
