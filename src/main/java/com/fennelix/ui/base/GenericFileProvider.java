/*
 * Empty FileProvider subclass; all file sharing comes from the library class.
 */
package com.fennelix.ui.base;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
