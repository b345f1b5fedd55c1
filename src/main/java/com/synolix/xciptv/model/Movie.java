/*
 * An empty class with no fields or methods.
 */
package com.synolix.xciptv.model;

public class Movie {
}
