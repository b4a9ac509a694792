/*
 * Forwards each check box click to the host as an "onClick" event.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class CheckBoxClickListener
  implements View.OnClickListener
{
  private CheckBoxElement owner;

  CheckBoxClickListener(CheckBoxElement paramCheckBoxElement)
  {
    this.owner = paramCheckBoxElement;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.owner.host.fireEvent("onClick");
  }
}
