/*
 * Empty abstract type with no members, usable only as a common supertype.
 */
package com.ximalaya.prerequest;

public abstract class RequestBase {
}
