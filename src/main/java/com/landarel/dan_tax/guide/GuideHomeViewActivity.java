/*
 * Entry screen of the guide. The catalogue button opens GuideCatalogueViewActivity, and a
 * non-empty search opens it with the query as "search_key". On create, if DataHelper's guide
 * update flag is true, it downloads the category and content files on a background thread. It
 * saves them under the filenames that the catalogue and content activities read back.
 */
package com.landarel.dan_tax.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import com.landarel.dan_tax.R;
import com.landarel.dan_tax.data.DataHelper;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;

public class GuideHomeViewActivity extends Activity implements SearchView.OnQueryTextListener {
	private ImageView mCatalogueBtn = null;
	private SearchView mSearchView = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("办税指南");
		setContentView(R.layout.guide_home_activity);
		mCatalogueBtn = (ImageView) findViewById(R.id.guide_catalogue_btn);
		mCatalogueBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(GuideHomeViewActivity.this, GuideCatalogueViewActivity.class);
				startActivity(intent);
			}
		});
		
		mSearchView = (SearchView) findViewById(R.id.guide_search_searchview);
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(true);
		mSearchView.setQueryHint("查找");
		
		updateContent();
	}
	
	@Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // An empty query returns false and opens nothing.
        if(TextUtils.isEmpty(text)){
        	return false;
        }
        else{
        	Intent intent = new Intent(this, GuideCatalogueViewActivity.class);
        	intent.putExtra("search_key", text);
        	startActivity(intent);
        	// Returning true tells SearchView the query was handled.
        	return true;
        }
    }
    
    private void updateContent(){
    	boolean guide_update = DataHelper.getInstance().getGuideUpdate(this);
		
		if(guide_update == true){
		    // Both downloads run one after another on one thread, and the activity does not wait,
		    // so a viewer opened meanwhile reads whatever copy already exists. The flag is not
		    // cleared here, so this repeats on every creation while it stays true.
		    new Thread() {
		        @Override public void run() {
		        	HttpHelper.download(GuideHomeViewActivity.this, ServerAPI.getGuideCategoryUrl(), ServerAPI.guide_category_filename);
				    HttpHelper.download(GuideHomeViewActivity.this, ServerAPI.getGuideContentUrl(), ServerAPI.guide_content_filename);
		        }
		    }.start();		
		}
    }
}
