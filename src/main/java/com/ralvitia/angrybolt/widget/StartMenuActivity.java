/*
 * Runs the start menu screen, which adapts its layout to the running package and to an optional
 * extra, then routes button taps to other screens or outside apps. When the package name equals
 * the ANGRYBOLT_WIDGET_HD constant, onCreate hides the ad and swaps the thanks text, logo and
 * description. A "showButtons" extra equal to "No" hides the about and home-screen buttons.
 * onClick dispatches on the view id: about opens AboutActivity, home closes this screen and shows
 * the launcher, and the rest open URL resources, each with its own toast when no app handles them.
 */
package com.ralvitia.angrybolt.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.ralvitia.angrybolt.utils.ClassNamesEnum;

public class StartMenuActivity extends Activity 
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_menu_layout);
        
        // All four changes share this one package check, so any other package keeps the ad, text
        // and logo from start_menu_layout.
        if(getApplicationContext().getPackageName().equals(ClassNamesEnum.ANGRYBOLT_WIDGET_HD.toString()))
        {
        	AdView adLayout = (AdView) findViewById(R.id.adView); 
        	if(adLayout != null)
        	{
        		adLayout.setEnabled(false);
        		adLayout.setVisibility(View.GONE);
        	} 
        	
        	// Each view is looked up and null-checked on its own, so a layout missing one id skips
        	// only that change.
        	TextView separatorText = (TextView) findViewById(R.id.textview_thanks_startMenu);
        	if(separatorText != null)
        		separatorText.setText(getResources().getString(R.string.angryBolt_HD_Ralvitia));
        	
        	ImageView logoImage = (ImageView) findViewById(R.id.imageView_logo_startmenu);
        	if(logoImage != null)
        		logoImage.setImageResource(R.drawable.ralvitia_logo);
        	
        	TextView description = (TextView) findViewById(R.id.textview_logo_description);
        	if(description != null)
        		description.setText(getResources().getString(R.string.angryBolt_HD_Thanks));
        }
        
        //Show or hide buttons
        Bundle b = getIntent().getExtras();
        // getExtras returns null when the launching intent carried no extras, and then both
        // buttons stay visible.
        if (b != null)
        {
        	String valueShowButtons = b.getString("showButtons");
        	
        	// The match ignores case, so "no" also hides the buttons; any other value or a missing
        	// key leaves them shown.
        	if(valueShowButtons != null && valueShowButtons.equalsIgnoreCase("No"))
        	{
		        Button about = (Button) findViewById(R.id.bt_about);
		        if(about != null)
		        	about.setVisibility(View.GONE);
		        
		        Button home = (Button) findViewById(R.id.bt_homeScreen);
		        if(home != null)
		        	home.setVisibility(View.GONE);
        	}
        }
	}
    
    public void onClick(View v) 
	{
		int key = v.getId();			
		if(key == R.id.bt_about)
		{
			Intent myIntent = new Intent();
		    // Targets AboutActivity by class within this app, so unlike the other branches it has
		    // no not-found toast.
		    myIntent.setClass(this, AboutActivity.class);
		    startActivity(myIntent);
		}
		else if(key == R.id.bt_homeScreen)
		{
		    // finish() only marks this activity to close; the code after it still runs, so the
		    // home intent is still sent.
		    finish();
		    try
		    {
			    Intent startMain = new Intent(Intent.ACTION_MAIN);
				// ACTION_MAIN with CATEGORY_HOME asks for the launcher, taking the user to the
				// home screen rather than a previous activity.
				startMain.addCategory(Intent.CATEGORY_HOME);
				startActivity(startMain);
		    }
		    catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.homeClientAlert), Toast.LENGTH_SHORT).show();
			}
		}
		else if(key == R.id.imageButton_market)
		{
			try
			{
				Intent i = new Intent(Intent.ACTION_VIEW);					    
				// The ANGRYBOLT_WIDGET_HD package links to market_ralvitiaDeveloper; any other
				// package links to market_ralvitiaURL.
				if(getApplicationContext().getPackageName().equals(ClassNamesEnum.ANGRYBOLT_WIDGET_HD.toString()))
					i.setData(Uri.parse(getResources().getString(R.string.market_ralvitiaDeveloper)));	//Angry Bolt HD
				else
					i.setData(Uri.parse(getResources().getString(R.string.market_ralvitiaURL)));		//Angry Bolt
			    startActivity(i);
			}
			catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.marketClientAlert), Toast.LENGTH_SHORT).show();
			}
		}
		
		else if(key == R.id.imageButton_google)
		{
			try
			{
				// A missing browser gives the same browserClientAlert toast that AboutActivity
				// uses for its website link.
				Uri uri = Uri.parse(getResources().getString(R.string.website_addWidget));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.browserClientAlert), Toast.LENGTH_SHORT).show();
			}
		}
		
		else if(key == R.id.imageButton_youtube)
		{
			try
			{
				Intent i2 = new Intent(Intent.ACTION_VIEW);		   
				i2.setData(Uri.parse(getResources().getString(R.string.youtube_angryBoltlURL)));
			    startActivity(i2);
			}
			catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.youtubeClientAlert), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
