/*
 * Maps an Android layout resource id and an inflated view to a generated data binding object for
 * that view. layoutIdMap turns the resource id into a local number from 1 to 6.
 * getDataBinder(View, int) switches on that number, checks the root view's tag string, pulls the
 * tagged child views out with mapBindings and builds the matching binding class. Most branches
 * then clear the tags they consumed, attach the binding to the root and mark it dirty so that a
 * first bind runs. Layout ids not in the map yield null from both getDataBinder methods, and
 * collectDependencies supplies one further mapper.
 */
package dralalia.app;

import app.binding.HomeContentBindingImpl;
import app.binding.HomeFragmentBindingImpl;
import app.binding.HomeContentBinding;
import app.binding.LayoutBindingImpl;
import app.binding.SimpleBindingImpl;
import app.binding.TextBindingImpl;
import app.binding.WebViewBindingImpl;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import layout.IncProgressBinding;
import androidx.viewbinding.ViewBindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dralalia.app.ui.widget.DkButton;
import dralalia.app.ui.widget.DkTextView;
import dralalia.app.ui.widget.DkWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The only state is the static layoutIdMap, which is filled once when the class loads, so both
 * getDataBinder methods only read it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The initial capacity of 6 equals the number of put calls below. Adding a layout means a new
   * entry here plus a matching case in getDataBinder.
   */
  public static final SparseIntArray layoutIdMap = new SparseIntArray(6);

  static {
    // Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
    // getDataBinder treats 0 as a layout it does not handle.
    layoutIdMap.put(R.layout.at_webview, 1);
    layoutIdMap.put(R.layout.fr_home, 2);
    layoutIdMap.put(R.layout.fr_notify_perm, 3);
    layoutIdMap.put(R.layout.fr_splash, 4);
    layoutIdMap.put(R.layout.fr_tutorial, 5);
    layoutIdMap.put(R.layout.inc_login, 6);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below; each call builds a new list and a new
    // mapper instance.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(View view, int layoutId) {
    // Example: R.layout.fr_home reads back as 2 and reaches case 2, while an id never put in the
    // map reads back as 0 and falls straight to return null without touching the view.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // A missing tag fails with RuntimeException for every mapped layout, while a non-null tag
      // that does not match fails later with IllegalArgumentException naming the received value.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must equal this exact string; any other value skips the block and reaches the
          // throw after it.
          if ("layout/at_webview_0".equals(tag)) {
            // mapBindings fills 3 slots; going by the casts below, slot 0 is the root
            // ConstraintLayout, slot 1 the included progress view and slot 2 the web view.
            Object[] bindings = ViewDataBinding.mapBindings(view, 3, null, WebViewBindingImpl.sViewsWithIds);
            Object includedView = bindings[1];
            if (includedView != null) {
              // The progress include is bound only when its slot is present, and the binding this
              // call returns is not kept.
              IncProgressBinding.bind((View) includedView);
            }
            DkWebView webView = (DkWebView) bindings[2];
            WebViewBindingImpl binding = new WebViewBindingImpl(view, webView);
            // All dirty bits are set while the consumed tags are cleared, then replaced with 1
            // under the binding's own lock just before requestRebind asks for the first bind.
            binding.mDirtyFlags = -1L;
            ((ConstraintLayout) bindings[0]).setTag(null);
            // The layout tag string is cleared from the root above once checked, and setRootTag
            // then stores the binding on the root view.
            binding.setRootTag(view);
            synchronized (binding) {
              binding.mDirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException("The tag for at_webview is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/fr_home_0".equals(tag)) {
            // Unlike the other cases, fr_home passes HomeFragmentBindingImpl.includes, which lets
            // slot 5 come back as a HomeContentBinding rather than a plain view.
            Object[] bindings = ViewDataBinding.mapBindings(view, 7, HomeFragmentBindingImpl.includes, HomeFragmentBindingImpl.sViewsWithIds);
            Button firstButton = (Button) bindings[1];
            Button secondButton = (Button) bindings[2];
            Button thirdButton = (Button) bindings[3];
            Object includedView = bindings[4];
            if (includedView != null) {
              IncProgressBinding.bind((View) includedView);
            }
            HomeContentBinding content = (HomeContentBinding) bindings[5];
            DkWebView webView = (DkWebView) bindings[6];
            HomeFragmentBindingImpl binding = new HomeFragmentBindingImpl(view, firstButton, secondButton, thirdButton, content, webView);
            binding.mDirtyFlags = -1L;
            binding.firstButton.setTag(null);
            binding.secondButton.setTag(null);
            binding.thirdButton.setTag(null);
            // link the included binding back to its parent
            ViewDataBinding contained = binding.includedLayout;
            // The parent link is made through the binding's includedLayout field, and is skipped
            // when that field is null.
            if (contained != null) {
              contained.mContainingBinding = binding;
            }
            ((ConstraintLayout) bindings[0]).setTag(null);
            binding.setRootTag(view);
            // Here invalidateAll marks the binding dirty instead of the manual mDirtyFlags reset
            // and requestRebind used by the other branches.
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for fr_home is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/fr_notify_perm_0".equals(tag)) {
            // Two slots: slot 0 is the root ConstraintLayout and slot 1 a TextView.
            Object[] bindings = ViewDataBinding.mapBindings(view, 2, null, SimpleBindingImpl.sViewsWithIds);
            TextView textView = (TextView) bindings[1];
            SimpleBindingImpl binding = new SimpleBindingImpl(view, 0);
            binding.mDirtyFlags = -1L;
            ((ConstraintLayout) bindings[0]).setTag(null);
            binding.setRootTag(view);
            synchronized (binding) {
              binding.mDirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException("The tag for fr_notify_perm is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/fr_splash_0".equals(tag)) {
            // Four slots: 0 is the root ConstraintLayout, 1 the included splash content, 2 the
            // progress include and 3 an image view.
            Object[] bindings = ViewDataBinding.mapBindings(view, 4, null, LayoutBindingImpl.sViewsWithIds);
            ImageView imageView = (ImageView) bindings[3];
            Object includedView = bindings[2];
            if (includedView != null) {
              IncProgressBinding.bind((View) includedView);
            }
            Object splashContent = bindings[1];
            // every view of the included splash content must be present
            found: {
              // When the splash content slot is empty the whole check is skipped and the binding
              // is still built.
              if (splashContent != null) {
                View contentView = (View) splashContent;
                // missingId is set before each lookup, so at any break it holds the id that was
                // just searched for.
                int missingId = R.id.bt_navigate;
                missing: {
                  if ((DkButton) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.newbie_title_text;
                  if ((DkTextView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.newbie_sub_text;
                  if ((DkTextView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.newbie_header;
                  if ((ConstraintLayout) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.icon_restart;
                  if ((ImageView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.icon_restart_box;
                  if ((RelativeLayout) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.icon_notification;
                  if ((ImageView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.icon_notification_box;
                  if ((RelativeLayout) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.icon_permission;
                  if ((ImageView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.icon_permission_box;
                  if ((RelativeLayout) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.icon_permission2;
                  if ((ImageView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.icon_permission2_box;
                  if ((RelativeLayout) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  // The content view itself must be a ConstraintLayout; otherwise this cast throws
                  // ClassCastException partway through the checks.
                  ConstraintLayout contentRoot = (ConstraintLayout) contentView;
                  missingId = R.id.newbie_notice_title;
                  if ((DkTextView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.newbie_notice_text;
                  if ((DkTextView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.title;
                  if ((LinearLayout) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.row_restart;
                  if ((RelativeLayout) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.row_notification;
                  if ((RelativeLayout) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.row_permission;
                  if ((RelativeLayout) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.row_permission2;
                  if ((RelativeLayout) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.sentence_restart;
                  if ((DkTextView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.sentence_enable_notification;
                  if ((DkTextView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.sentence_enable_permission;
                  if ((DkTextView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.sentence_enable_permission2;
                  if ((DkTextView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.newbie_footer_title;
                  if ((DkTextView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  missingId = R.id.newbie_footer_text;
                  if ((DkTextView) ViewBindings.findChildViewById(contentView, missingId) == null) break missing;
                  break found;
                }
                // Example: if bt_navigate is found but newbie_title_text is not, missingId is
                // R.id.newbie_title_text at the break, and the message ends with that id's full
                // resource name from getResourceName.
                throw new NullPointerException("Missing required view with ID: "
                    .concat(contentView.getResources().getResourceName(missingId)));
              }
            }
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            // Only the root layout from slot 0 is passed to the binding; the progress, content and
            // image views are read or checked but not stored in it.
            LayoutBindingImpl binding = new LayoutBindingImpl(view, rootLayout);
            binding.mDirtyFlags = -1L;
            // binding.layout is the root ConstraintLayout from slot 0, and this branch stores the
            // binding on view directly rather than through setRootTag.
            binding.layout.setTag(null);
            // tag the root view with its binding
            view.setTag(R.id.dataBinding, binding);
            synchronized (binding) {
              binding.mDirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException("The tag for fr_splash is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/fr_tutorial_0".equals(tag)) {
            // Two slots: slot 0 is the root ConstraintLayout and slot 1 the TextView handed to the
            // binding's constructor.
            Object[] bindings = ViewDataBinding.mapBindings(view, 2, null, TextBindingImpl.sViewsWithIds);
            TextView textView = (TextView) bindings[1];
            TextBindingImpl binding = new TextBindingImpl(view, textView);
            binding.mDirtyFlags = -1L;
            ((ConstraintLayout) bindings[0]).setTag(null);
            binding.setRootTag(view);
            synchronized (binding) {
              binding.mDirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException("The tag for fr_tutorial is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/inc_login_0".equals(tag)) {
            // inc_login skips mapBindings, tag clearing and dirty-flag setup; the constructor
            // receives only the view.
            return new HomeContentBindingImpl(view);
          }
          throw new IllegalArgumentException("The tag for inc_login is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids absent from layoutIdMap, since each mapped number from 1 to 6 has a
    // case that either returns or throws.
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(View[] views, int layoutId) {
    // An empty array returns null before the map is read.
    if (views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if (localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views in the array are not read.
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here with null, including a mapped layout whose first
    // view carries a tag.
    return null;
  }
}
