/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.evvelin.core;

public class MjPrivilege {
}
