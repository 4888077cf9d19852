// Stands for androidx.core.view.ViewCompat's private static view-property-animator map (sViewPropertyAnimatorMap).
package compat;

import java.util.WeakHashMap;

public final class ViewSupport
{
	public static WeakHashMap viewMap = null;
}
