/*
 * Shows the app's dashboard: a grid of buttons over a scaled-down background image, where tapping
 * a button starts the activity whose class name sits at the same position in activity_000_classes,
 * captioned with the matching entry of activity_000_titles. onCreate sets up the action bar, the
 * background bitmap (first making sure BitmapSampler holds a maximum texture size), the grid and
 * its adapter, and then hands off to ActivityTracker and ActivityInitializer. Every lifecycle
 * callback reports to ActivityTracker, the grid adapter is refreshed on each resume and released
 * on destroy, and the options menu adds a share entry ahead of the default menu.
 */
package com.mivorio.dev491009.app450293;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Dashboard_000 extends SherlockActivity implements AdapterView.OnItemClickListener, ClassNamesProvider {
	
	/**
	 * Static, so every instance of this activity shares one lookup helper.
	 */
	private static ResourceLookup resourceHelper = new ResourceLookup();
	/**
	 * -1 means the action bar theme index has not been resolved yet; onCreate resolves it once and
	 * onStart reuses it.
	 */
	int actionBarIndex = -1;
			
	/**
	 * While this stays true, onCreate takes the home-navigation branch and onStart skips
	 * updateActionBar.
	 */
	private boolean useHomeNavigation = true;
	private boolean showRootLayout = true;
	private boolean showShareMenu = true;
	private ButtonGridAdapter gridAdapter = null;
	private ImageView backgroundImage;
    
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP makes an existing dashboard in the task come back to the top with
	 * the activities above it finished, instead of stacking a second copy.
	 */
	public static Intent createIntent(Context pContext) {
    	Intent intent = new Intent(pContext, Dashboard_000.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	return intent;
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    public int getClassNamesArrayResId() {
        return R.array.activity_000_classes;
    }

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_000_layout);
        // On API 10 and below the slide-in/slide-out transition is applied explicitly.
        if (Build.VERSION.SDK_INT <= 10) {
        	overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);        	
        }

        // Action bar configuration
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	if (useHomeNavigation) {
        		ActionBarHelper.configureHome(actionBar, true, false);
        		ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
        		actionBar.setHomeButtonEnabled(false);
        	} else {
        		// Looked up only while still -1, so a later onCreate on the same instance keeps
        		// the earlier value.
        		if (actionBarIndex == -1) actionBarIndex = ActionBarHelper.getThemeId(this);
        		ActionBarHelper.configureHome(actionBar, false, resourceHelper.hasResource(this, "button_grid"));
        		ActionBarHelper.applyTheme(this, actionBar, actionBarIndex);
        	}
        }
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	if (Build.VERSION.SDK_INT >= 14) {
        	// Both sizes are static, so once any earlier dashboard has measured them, later
        	// launches in the same process skip adding the measuring view.
        	boolean alreadyDetermined = BitmapSampler.maxTextureWidth > 0 && BitmapSampler.maxTextureHeight > 0;
        	if (!alreadyDetermined) {
        		// The view measures the maximum texture size once it is drawn
        		ViewGroup root = (ViewGroup)this.findViewById(android.R.id.content);
	        	if (root != null) root.addView(new MaxTextureSizeView(this));
        	} else {
        		String message = "Max texture size previously determined: "+BitmapSampler.maxTextureWidth+" x "+BitmapSampler.maxTextureHeight;
        	}
        	} else {
        		String message = "No access to canvas.getMaximumBitmapWidth on API "+Build.VERSION.SDK_INT + ", using 1024 x 1024";
				// Below API 14 no measurement is attempted and a fixed 1024 x 1024 limit is
				// assumed.
				BitmapSampler.maxTextureWidth = 1024;
				BitmapSampler.maxTextureHeight = 1024;
        	}
        	// Decode the bounds first, then load the background scaled down
        	Resources res = getResources();
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	// With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
        	// allocates no pixels, which is cheap enough to do before choosing a sample size.
        	options.inJustDecodeBounds = true;
        	BitmapFactory.decodeResource(res, R.drawable.dashboard_000_background_image, options);
        	// inSampleSize divides each dimension, so a value of 2 decodes a 2048 x 1536 image as
        	// 1024 x 768, a quarter of the memory.
        	options.inSampleSize = BitmapSampler.calculateSampleSize(options, 1024, 1024);
        	String messageSample = "Using sample size: "+options.inSampleSize;
        	// Must be reset before the second decode, or it would again return no bitmap.
        	options.inJustDecodeBounds = false;
        	Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.dashboard_000_background_image, options);
        	// decodeResource returns null when decoding fails; the image view is then left empty.
        	if (bitmap != null) {
        		String messageLoaded = "Loaded bitmap: "+bitmap;
        		backgroundImage.setImageBitmap(bitmap);
        	}
    	}
		
        GridView gridView = (GridView)findViewById(R.id.gridview);
        if (gridView != null) {
        	
        	Resources res = getResources();
        	if (res != null) {
        		// The column count comes from an integer resource, so it can differ per screen
        		// configuration.
        		gridView.setNumColumns(res.getInteger(R.integer.dashboard_button_columns));
        		String message = "columns are "+res.getInteger(R.integer.dashboard_button_columns);
        	} else {
        		final ViewTreeObserver vto = gridView.getViewTreeObserver();
        		// Without resources the column count is left to GridLayoutListener, which runs
        		// once the grid has been laid out.
        		vto.addOnGlobalLayoutListener(new GridLayoutListener(this));
        	}
        	
        	gridAdapter = new ButtonGridAdapter(this);
        	gridView.setAdapter(gridAdapter);
        	gridView.setOnItemClickListener(this);
        }
        
        if (showRootLayout) {
	        LinearLayout rootLayout = (LinearLayout)findViewById(R.id.RootView);
	        ActivityTracker.setupRootView(this, rootLayout);
        }
        
        ActivityInitializer.initialize(this);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		// Dialog id 0 is built by DialogFactory; any other id goes to the base class.
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The share menu is inflated first and the default menu is added afterwards whether or not
		// sharing is shown.
		if (showShareMenu) {
			inflater.inflate(R.menu.dashboard_options_menu, menu);
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.a("share_history.xml");
				shareActionProvider.a(ShareIntentFactory.createShareIntent(this));
			}
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
        super.onDestroy();
        gridAdapter.release();
        if(backgroundImage != null) {
	    	// Clearing both drawables drops the view's references to the decoded bitmap so it can
	    	// be reclaimed once the activity is gone.
	    	backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {		
		String message = "onListItemClick: "+position;
				
				String[] buttonsArray = getResources().getStringArray(R.array.activity_000_titles);
				String[] classNamesArray = getResources().getStringArray(R.array.activity_000_classes);
				// The caption is read before any bounds check, so the titles array needs an entry
				// for every grid position; a launch happens only when the class array also has
				// one, so with 5 titles and 4 classes a tap on position 4 does nothing.
				String caption = buttonsArray[position];
				if (position < classNamesArray.length) {
					ActivityLauncher.launchByName(this, classNamesArray[position], caption);
				}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// ActionBarHelper gets the first chance at the item; a true result marks it consumed.
		if (ActionBarHelper.handleOptionsItem(this, item)) return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
    protected void onPause() {  
		ActivityTracker.onPause(this);
        super.onPause();
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume lets the buttons reflect changes made while another activity
        // was in front.
        gridAdapter.refresh(this);
		ActivityTracker.onResume(this);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// The saved theme index is reapplied only in the non-home mode set up in onCreate.
		if (!this.useHomeNavigation) ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarIndex);
		ActivityTracker.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this);
	}

}
