/*
 * Check change listener that does nothing, used to ignore check box state changes.
 */
package org.fenmevex.moml.core.framework;

import android.widget.CompoundButton;

final class NoOpCheckedListener
  implements CompoundButton.OnCheckedChangeListener
{
  @Override
  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
  }
}
