/*
 * A table row whose resource release is delegated to ChViewGen for all its children.
 */
package ch.android.api.ui;

import android.content.Context;
import android.widget.TableRow;

public class ChTableRow extends TableRow implements IChView {

	public ChTableRow(Context context) {
		super(context);
	}

	@Override
	public void releaseRsources() {
		ChViewGen.releaseResourcesInViewGroup(this);
	}
}
