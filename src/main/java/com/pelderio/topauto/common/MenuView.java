/*
 * A pop-up menu view that inflates one of four layouts chosen by `direction` and lists
 * icon-and-text rows that report clicks through `MenuCallback`. Rows come from an XML menu
 * resource read by `parseXml`, or from titles or package entries. Each setter refills the shared
 * `menuItems` list and installs a new `Adapter` that reads that list directly. `showMenu` and
 * `hideMenu` switch visibility and play slide animations. The outside view's visibility is the
 * state that `toggleMenu`, `isMenuVisible` and the saved instance state read, while the static
 * `isShow` flag is shared by every instance.
 */
package com.pelderio.topauto.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderio.topauto.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class MenuView extends LinearLayout{
	/**
	 * The declaration order matters because the styled attribute is used as an index into
	 * `values()`, so 0 is TOP, 1 LEFT, 2 BOTTOM and 3 RIGHT.
	 */
	public enum MenuDirection {MENU_TOP, MENU_LEFT,MENU_BOTTOM,MENU_RIGHT};
	/**
	 * This flag is static, so every `MenuView` writes the same flag and it reflects whichever menu
	 * was shown or hidden last.
	 */
	public static boolean isShow = false;
	/**
	 * Must be set before `load()` runs, because `inflateLayout` and `initUi` both switch on it;
	 * changing it later does not re-inflate the view.
	 */
	public MenuDirection direction = MenuDirection.MENU_TOP;
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	private ListView menuListView;
	private MenuCallback callback;
	private View menuOutsideView;
	private LinearLayout menuContainer;
	private TextView titleTextView; 
	

	public MenuView(Context context) {
		super(context);
		
		load();
	}
	
	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ribbonMenu);
		// The attribute integer is taken as an enum ordinal, so it must be 0 to 3; a missing
		// attribute gives 0, which is `MENU_TOP`.
		direction = MenuDirection.values()[a.getInteger(R.styleable.ribbonMenu_menuDirection, 0)];
		a.recycle();
		
		load();
	}
	
	/**
	 * Sets `direction` before `load()` so the matching layout and view ids are used.
	 */
	public MenuView(Context context, MenuDirection directon) {
		super(context);
		this.direction = directon;
		load();
	}
	
	private void load() {
		// In the layout editor nothing is inflated and no views are looked up, so every view field
		// stays null there.
		if (isInEditMode() == false) {
			inflateLayout();
			initUi();
		}
	}
	
	private void inflateLayout() {
		try {
			switch(direction) {
			case MENU_TOP:
				LayoutInflater.from(getContext()).inflate(R.layout.menu, this, true);
				break;
			case MENU_LEFT:
				LayoutInflater.from(getContext()).inflate(R.layout.menu_left, this, true);
				break;
			case MENU_BOTTOM:
				LayoutInflater.from(getContext()).inflate(R.layout.menu_bottom, this, true);
				break;
			default:
				LayoutInflater.from(getContext()).inflate(R.layout.menu_right, this, true);
				break;
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Only `MENU_LEFT` and `MENU_BOTTOM` look up `menuContainer` and `titleTextView`; for TOP and
	 * RIGHT both stay null, so `setTitle` and the container steps in show and hide are only usable
	 * for LEFT and BOTTOM.
	 */
	private void initUi() {
		
		switch(direction) {
		case MENU_TOP:
			menuListView = (ListView) findViewById(R.id.menu_listview);
			menuOutsideView = findViewById(R.id.menu_outside_view);
			break;
		case MENU_LEFT:
			menuListView = (ListView) findViewById(R.id.menu_listview_left);
			menuOutsideView = findViewById(R.id.menu_outside_view_left);
			menuContainer = (LinearLayout) findViewById(R.id.meu_container_left);
			titleTextView = (TextView) findViewById(R.id.title_text_left);
			break;
		case MENU_BOTTOM:
			menuListView = (ListView) findViewById(R.id.listview_bottom);
			menuOutsideView = findViewById(R.id.outside_view_bottom);
			menuContainer = (LinearLayout) findViewById(R.id.meu_container_bottom);
			titleTextView = (TextView) findViewById(R.id.title_text_bottom);
			break;
		default:
			menuListView = (ListView) findViewById(R.id.menu_listview_right);
			menuOutsideView = findViewById(R.id.menu_outside_view_right);
			break;
		}
		
		
		
		// Tapping outside the list dismisses the menu and reports (-1, -1), which tells the
		// callback that no item was chosen.
		menuOutsideView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideMenu();
				if (callback != null) {
					callback.MenuItemClick(-1, -1);
				}
			}
		});
		
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (callback != null) {
					// Reports the item's stored id together with its row position, and does so
					// before hiding, so the callback sees the menu still open.
					callback.MenuItemClick(menuItems.get(position).id, position);
				}
				
				hideMenu();
			}
		});
	}
	
	public void setTitle(String title) {
		// A null or empty title leaves the current text and visibility unchanged, so the title row
		// stays hidden unless a real title is given.
		if (title != null && title.length() > 0) {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title);
		}
	}
	
	public void setMenuClickCallback(MenuCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * The menu resource replaces this menu's items. A new adapter is set only when at least one
	 * item was parsed.
	 */
	public void setMenuItems(int menu) {
		parseXml(menu);
		
		if (menuItems != null && menuItems.size() > 0) {
			menuListView.setAdapter(new Adapter());
		}
	}
	
	/**
	 * The background goes onto the list rather than onto this view, so the outside area keeps its
	 * own background.
	 */
	@Override
	public void setBackgroundResource(int resource) {
		menuListView.setBackgroundResource(resource);
	}
	
	public void showMenu() {
		isShow = true;
		menuOutsideView.setVisibility(View.VISIBLE);
		
		// For LEFT and BOTTOM the list sits inside `menuContainer`, so the container's visibility
		// is switched instead of the list's.
		if (direction != MenuDirection.MENU_BOTTOM && direction != MenuDirection.MENU_LEFT) {
			menuListView.setVisibility(View.VISIBLE);
		}
		
		switch(direction) {
		case MENU_TOP:
			menuListView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_in_from_top));
			break;
		case MENU_LEFT:
			menuContainer.setVisibility(View.VISIBLE);
			menuContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_in_from_left));
			break;
		case MENU_BOTTOM:
			menuContainer.setVisibility(View.VISIBLE);
			
			menuContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_in_from_bottom));
			break;
		default:
			menuListView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_in_from_right));
			break;
		}
		
	}

	
	/**
	 * Mirrors `showMenu`: the same direction split decides whether the list or `menuContainer` is
	 * hidden, and the matching out animation is started.
	 */
	public void hideMenu() {
		isShow = false;
		if (direction != MenuDirection.MENU_BOTTOM && direction != MenuDirection.MENU_LEFT) {
			menuListView.setVisibility(View.GONE);
		}
		
		menuOutsideView.setVisibility(View.GONE);
		
		switch(direction) {
		case MENU_TOP:
			menuListView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_out_to_top));
			break;
		case MENU_LEFT:
			menuContainer.setVisibility(View.GONE);
			menuContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_out_to_left));
			break;
		case MENU_BOTTOM:
			menuContainer.setVisibility(View.GONE);
			menuContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_out_to_bottom));
			break;
		default:
			menuListView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_out_to_right));
			break;
		}
		
		
	}

	public void toggleMenu() {
		// The menu is treated as closed whenever the outside view is GONE, not according to
		// `isShow`.
		if (menuOutsideView.getVisibility() == View.GONE) {
			showMenu();
		} else {
			hideMenu();
		}
	}
	
	private void parseXml(int menu) {
		menuItems.clear();
		
		try {
			XmlResourceParser xpp = getResources().getXml(menu);
			
			// Moves past the start-of-document event so the loop begins at the first real tag.
			xpp.next();
			int eventType = xpp.getEventType();
	
			while (eventType != XmlPullParser.END_DOCUMENT) {
			
				if (eventType == XmlPullParser.START_TAG) {
				
					if (xpp.getName().equals("item")) {
						String textId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
					    String iconId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
					    String resId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
					    
					    MenuItem item = new MenuItem();
					   
					    item.id = Integer.valueOf(resId.replace("@", ""));
					    // The title may be a literal string or a "@<id>" reference, so it is
					    // resolved through `resourceIdToString`.
					    item.text = resourceIdToString(textId);
					    item.icon = Integer.valueOf(iconId.replace("@", ""));
					   
					    menuItems.add(item);
					}
				    
				}
				eventType = xpp.next();
			}
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an item without adding it to this menu; an icon of 0 is replaced by the
	 * `R.drawable.nothing` resource, so the row keeps an image slot.
	 */
	public MenuItem setItems(int id,String title,int resId){
		MenuItem item=new MenuItem();
		 item.id = id;
		    item.text = title;
		    item.icon = resId ==0?R.drawable.nothing:resId;
		    return item;
	}
	public void setMenuItems(ArrayList<MenuItem> items){
		
		// A null or empty list keeps the current items, although a new adapter is still set over
		// them.
		if (items != null && items.size() > 0) {
			menuItems.clear();
			for(MenuItem item : items){
				 menuItems.add(item);
			}
			menuListView.setAdapter(new Adapter());
		}
		
		menuListView.setAdapter(new Adapter());
	}
	/**
	 * Item ids are the list positions, so for ["A","B"] the callback receives ids 0 and 1, which
	 * equal the row positions.
	 */
	public void setMenuItemsWithTitles(ArrayList<String> items){
		if (items != null && items.size() > 0) {
			menuItems.clear();
		for(int i=0;i<items.size();i++){
			String title=items.get(i);
		
		 
		    MenuItem item = new MenuItem();
		    item.id = i;
		    item.text = title;
		    item.icon = R.drawable.nothing;
		    menuItems.add(item);
			}
		    menuListView.setAdapter(new Adapter());
		}
		
		menuListView.setAdapter(new Adapter());
	}
	/**
	 * The array form follows the same rules as the list form: ids are indices and a null or empty
	 * array keeps the current items.
	 */
	public void setMenuItemsWithTitles(String[] items){
		if (items != null && items.length > 0) {
			menuItems.clear();
		for(int i=0;i<items.length;i++){
			String title=items[i];
		    MenuItem item = new MenuItem();
		    item.id = i;
		    item.text = title;
		    item.icon = R.drawable.nothing;
		    menuItems.add(item);
			}
		    menuListView.setAdapter(new Adapter());
		}
		
		menuListView.setAdapter(new Adapter());
	}
	
	/**
	 * The icon resource stays 0 here, so `Adapter.getView` falls back to the package's `Drawable`
	 * in `draIcon`.
	 */
	public void setMenuItemsWithPagckages(ArrayList<ApkPackageManager.Pack> pagckages){
		if (pagckages != null && pagckages.size() > 0) {
			menuItems.clear();
		for(int i=0;i<pagckages.size();i++){
			ApkPackageManager.Pack pack=pagckages.get(i);
		    MenuItem item = new MenuItem();
		    item.id = i;
		    item.text = pack.title;
		    item.draIcon = pack.icon; 
		    menuItems.add(item);
			}
		    menuListView.setAdapter(new Adapter());
		}
		
		menuListView.setAdapter(new Adapter());
	}
	
	
	/**
	 * Text containing "@" is read as "@<decimal id>" and looked up as a string resource; any other
	 * text is returned unchanged.
	 */
	private String resourceIdToString(String text) {
		if (text.contains("@")) {
			String id = text.replace("@", "");
			
			text = getResources().getString(Integer.valueOf(id));
		}
		
		return text;
	}
	
	/**
	 * Reads `menuItems` directly, so the count and row contents follow whatever the last setter
	 * put in that list.
	 */
	private class Adapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(getContext());
		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler indexes `menuItems` itself, so these two methods return no item
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A recycled view that is a `TextView` carries no `ViewHolder` tag, so it is treated
			// like a missing view and a new row is inflated.
			if ((convertView == null) || (convertView instanceof TextView)) {
				
				
				holder = new ViewHolder();
				switch(direction) {
				case MENU_TOP:
					convertView = inflater.inflate(R.layout.menu_item, null);
					holder.image = (ImageView) convertView.findViewById(R.id.menu_item_icon);
					holder.text = (TextView) convertView.findViewById(R.id.menu_item_text);
					break;
				case MENU_LEFT:
					convertView = inflater.inflate(R.layout.menu_item, null);
					holder.image = (ImageView) convertView.findViewById(R.id.menu_item_icon);
					holder.text = (TextView) convertView.findViewById(R.id.menu_item_text);
					break;
				case MENU_BOTTOM:
					// Only the bottom menu uses its own row layout and ids; the other three
					// directions share `menu_item`.
					convertView = inflater.inflate(R.layout.menu_item_bottom, null);
					holder.image = (ImageView) convertView.findViewById(R.id.menu_item_icon_bottom);
					holder.text = (TextView) convertView.findViewById(R.id.menu_item_text_bottom);
					break;
				default:
					convertView = inflater.inflate(R.layout.menu_item, null);
					holder.image = (ImageView) convertView.findViewById(R.id.menu_item_icon);
					holder.text = (TextView) convertView.findViewById(R.id.menu_item_text);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			int icon = menuItems.get(position).icon;
			Drawable dIcon = menuItems.get(position).draIcon;
			
			System.out.println("----------get store icon:--------"+dIcon);
			// Visibility is reset first because a recycled row may have hidden its image for an
			// earlier item.
			holder.image.setVisibility(View.VISIBLE);
			// A positive resource id wins over the drawable; with neither, the image is hidden, so
			// an item with icon 0 and no `draIcon` shows text only.
			if(icon>0){
				holder.image.setImageResource(icon);
			}else{
				if(dIcon!=null){
					holder.image.setImageDrawable(dIcon);
				}else{
					holder.image.setVisibility(View.GONE);
				}
				
			}
			 
			holder.text.setText(menuItems.get(position).text);
			
			
			return convertView;
		}
		
	}
	
	public boolean isMenuVisible() {
		return (menuOutsideView.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * `icon` is a drawable resource id where 0 means none, and `draIcon` is a ready `Drawable`
	 * used only when `icon` is 0.
	 */
	class MenuItem {
		int id;
		String text;
		int icon;
		Drawable draIcon;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState)state;
		
		super.onRestoreInstanceState(ss.getSuperState());
		
		// Restoring goes through `showMenu` or `hideMenu`, so an animation plays and the static
		// `isShow` is updated as well.
		if (ss.bShowMenu) {
			showMenu();
		} else {
			hideMenu();
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		
		SavedState ss = new SavedState(superState);
		ss.bShowMenu = isMenuVisible();
		
		return ss;
	}
	
	/**
	 * Keeps only whether the menu was open, on top of the state saved by the superclass.
	 */
	static class SavedState extends BaseSavedState {
		boolean bShowMenu;

		SavedState(Parcelable superState) {
			super(superState);
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			
			// Written as an int 1 or 0 after the superclass state; the `Parcel` constructor must
			// read it back in this same order.
			out.writeInt(bShowMenu ? 1 : 0);
		}
		
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
			
		};
		
		private SavedState(Parcel in) {
			super(in);
			
			bShowMenu = (in.readInt() == 1) ? true : false;
		}
	}
	
	
}
