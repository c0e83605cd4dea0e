/*
 * Shows the about screen and turns taps on its buttons into outside intents: an email chooser,
 * link views read from string resources, and a donation link. onCreate loads about_layout and
 * hides the ad view when the running package name equals the ANGRYBOLT_WIDGET_HD constant. onClick
 * then dispatches on the tapped view's id. Each launch is wrapped so that a missing handler app
 * shows a short toast instead of throwing. The donate branch combines the currency spinner on this
 * layout with a map parsed from the xml_donate raw resource.
 */
package com.ralvitia.angrybolt.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.ads.AdView;
import com.ralvitia.angrybolt.utils.ClassNamesEnum;
import com.ralvitia.angrybolt.utils.XMLReader;

import java.util.Map;

/**
 * Activity for about options 
 */
public class AboutActivity extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        
        // The ad is hidden only for the package matching ANGRYBOLT_WIDGET_HD; any other package
        // keeps the ad view as the layout defines it.
        if(getApplicationContext().getPackageName().equals(ClassNamesEnum.ANGRYBOLT_WIDGET_HD.toString()))
        {
        	AdView adLayout = (AdView) findViewById(R.id.adView); 
        	// The null check covers a layout without the adView id; setting GONE also frees the
        	// space the ad took.
        	if(adLayout != null)
        	{
        		adLayout.setEnabled(false);
        		adLayout.setVisibility(View.GONE);
        	} 
        }
	}

	public void onClick(View v) 
	{
		// Ids that match none of the branches below are ignored.
		int key = v.getId();
		if(key == R.id.imageButton_gmail)
		{
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			// EXTRA_EMAIL takes an array of recipients, so the single address from resources is
			// wrapped in a one-element array.
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailSubject));
			try 
			{
				// If no app accepts ACTION_SEND, startActivity throws and the toast below is shown
				// instead.
				startActivity(Intent.createChooser(i, getResources().getString(R.string.emailSendVia)));
			} 
			catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.emailEmailClientAlert), Toast.LENGTH_SHORT).show();
			}
		}
		
		else if(key == R.id.imageButton_website_ralvitia)
		{
			try
			{
				// Every link button follows this pattern: parse a URL string resource, ask the
				// system to VIEW it, and show a button-specific toast when no app can handle it.
				Uri uri = Uri.parse(getResources().getString(R.string.website_noFormat));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.browserClientAlert), Toast.LENGTH_SHORT).show();
			}
		}

		else if(key == R.id.imageButton_market)
		{
			try
			{
				Uri uri = Uri.parse(getResources().getString(R.string.market_ralvitiaURL));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.marketClientAlert), Toast.LENGTH_SHORT).show();
			}
		}
		
		else if(key == R.id.imageButton_facebook)
		{
			try
			{
				Uri uri = Uri.parse(getResources().getString(R.string.facebook_pageURL));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.facebookClientAlert), Toast.LENGTH_SHORT).show();
			}
		}
		
		else if(key == R.id.imageButton_youtube)
		{
			try
			{
				Uri uri = Uri.parse(getResources().getString(R.string.youtube_channelURL));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.youtubeClientAlert), Toast.LENGTH_SHORT).show();
			}
		}
		
		else if(key == R.id.imageButton_google_plus)
		{
			try
			{
				Uri uri = Uri.parse(getResources().getString(R.string.googlePlus_pageURL));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.googlePlus_ClientAlert), Toast.LENGTH_SHORT).show();
			}
		}
		
		else if(key == R.id.bt_donate)
		{
			// Starting from the default Uri means every fallback still opens a link: no spinner,
			// no dash in the selection, or an unknown currency key.
			Uri uriDonate = Uri.parse(getResources().getString(R.string.paypalDefaultcurrency)); //default currency
			Spinner spinnerCurrency = (Spinner) findViewById(R.id.spinner_donate);
			if(spinnerCurrency != null)
			{
				// Concatenating with an empty string turns a null selection into the text "null",
				// which has no dash and so keeps the default.
				String currencySelected = "" + spinnerCurrency.getSelectedItem();
				// For example, an item "EUR - Euro" splits into "EUR " and " Euro", and trimming
				// the first part gives the lookup key "EUR".
				String[] splitCurrency = currencySelected.split("-");
				if(splitCurrency.length > 1) //There is a selected currency, use it
				{
					// The raw XML is reopened and parsed on every donate tap; the map's values are
					// used as URL strings.
					XMLReader donateReader = new XMLReader(getApplicationContext().getResources().openRawResource(R.raw.xml_donate)); 
					Map<String, String> listCurrency = donateReader.ParseDonate();
					
					String currencyCode = splitCurrency[0].trim();
					if(listCurrency.containsKey(currencyCode)) //currency in hash map
					{
						uriDonate = Uri.parse(listCurrency.get(currencyCode));
					}
				}
			}
			
			//Open browser
			Intent intentDonate = new Intent(Intent.ACTION_VIEW, uriDonate);
			try
			{
				// The donate link is opened with a plain VIEW intent, so a failure reuses the
				// browser alert.
				startActivity(intentDonate);
			}
			catch(android.content.ActivityNotFoundException ex) 
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.browserClientAlert), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
