/*
 * Toggles the owning button's selected state on each click and then fires the host's "onClick"
 * event.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

final class ButtonClickListener
  implements View.OnClickListener
{
  private ButtonElement owner;

  ButtonClickListener(ButtonElement paramButtonElement)
  {
    this.owner = paramButtonElement;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Flipping selection makes the row swap between its default and checked image pairs.
    if (this.owner.layout.selected)
      this.owner.layout.setSelected(false);
    else
      this.owner.layout.setSelected(true);
    this.owner.host.fireEvent("onClick");
  }
}
