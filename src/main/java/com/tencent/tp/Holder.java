/*
 * Declares an empty public final class with no members.
 */
package com.tencent.tp;

public final class Holder {

}
