// Stand-in for the data-binding runtime's DataBindingUtil: binds through the app's mapper and its dependencies.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class DataBindingUtil
{
	/** The app's mapper followed by the mappers it depends on. */
	private static final DataBinderMapper sMapper = new MergedMapper(new dralalia.app.DataBinderMapperImpl());

	private DataBindingUtil() {}

	/** The binding of the inflated layout layoutId whose root view is root, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends ViewDataBinding> T bind(View root, int layoutId)
	{
		return (T) sMapper.getDataBinder(root, layoutId);
	}

	/** The binding whose root view is root (set by its setRootTag), or null. */
	@SuppressWarnings("unchecked")
	public static <T extends ViewDataBinding> T getBinding(View root)
	{
		Object binding = root.getTag(ViewDataBinding.ROOT_TAG_ID);
		return binding instanceof ViewDataBinding ? (T) binding : null;
	}

	/** Sets layoutId as the activity's content and returns its binding. */
	public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId)
	{
		activity.setContentView(layoutId);
		ViewGroup content = activity.findViewById(android.R.id.content);
		int count = content.getChildCount();
		if (count == 1) return bind(content.getChildAt(0), layoutId);
		View[] roots = new View[count];
		for (int i = 0; i < count; i++) roots[i] = content.getChildAt(i);
		@SuppressWarnings("unchecked")
		T binding = (T) sMapper.getDataBinder(roots, layoutId);
		return binding;
	}

	/** Asks each mapper in turn; the first binding found wins. */
	private static final class MergedMapper extends DataBinderMapper
	{
		private final List<DataBinderMapper> mappers = new ArrayList<>();

		MergedMapper(DataBinderMapper mapper)
		{
			add(mapper);
		}

		private void add(DataBinderMapper mapper)
		{
			for (DataBinderMapper known : mappers)
			{
				if (known.getClass() == mapper.getClass()) return;
			}
			mappers.add(mapper);
			for (DataBinderMapper dependency : mapper.collectDependencies()) add(dependency);
		}

		@Override
		public ViewDataBinding getDataBinder(View view, int layoutId)
		{
			for (DataBinderMapper mapper : mappers)
			{
				ViewDataBinding binding = mapper.getDataBinder(view, layoutId);
				if (binding != null) return binding;
			}
			return null;
		}

		@Override
		public ViewDataBinding getDataBinder(View[] views, int layoutId)
		{
			for (DataBinderMapper mapper : mappers)
			{
				ViewDataBinding binding = mapper.getDataBinder(views, layoutId);
				if (binding != null) return binding;
			}
			return null;
		}
	}
}
