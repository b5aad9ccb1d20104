/*
 * Declares a subclass of BaseFragment that adds no members or behavior.
 */
package com.renrirex.panataxi.cliente;

import com.renrirex.panataxi.util.BaseFragment;

public class TabServicio extends BaseFragment {
}
