/*
 * Declares an empty class with no fields or methods.
 */
package com.privevel.camscanner.documentscanner.admobinvey;

public class Clalforidf {
}
