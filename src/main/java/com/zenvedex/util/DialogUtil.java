/*
 * Empty generic class parameterized by a Dialog and an Activity type.
 */
package com.zenvedex.util;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtil<T1 extends Dialog, T2 extends Activity>
{
}
