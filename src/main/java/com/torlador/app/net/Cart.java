/*
 * Declares an empty class with no fields or methods.
 */
package com.torlador.app.net;

public class Cart {

}
