/*
 * Declares an empty abstract class that has no members or behaviour.
 */
package com.talderix.core;

public abstract class jzVirtualKeyboardManager
{
}
