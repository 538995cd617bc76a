/*
 * Declares an empty class in the test package with no members.
 */
package com.beltevik.mobile.test;

public class TestMap {
}
