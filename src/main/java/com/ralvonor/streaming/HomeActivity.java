/*
 * Streams remote audio through a MediaPlayer, with a seek bar tied to the music stream volume,
 * start and stop buttons that take turns being visible, and a text view that, when tapped,
 * downloads a status page, keeps the last regex match, strips its tags and shows it in calan. The
 * single player field is shared by the start and stop handlers, onBackPressed and onDestroy; each
 * start releases any old player and builds a new one, and onDestroy releases the last one. On
 * first launch, tracked by a counter in shared preferences, a dialog offers to open a store page.
 * kaynakal fetches a page with fixed headers and convertStreamToString decodes the body as
 * ISO-8859-9 text.
 */
package com.ralvonor.streaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HomeActivity extends Activity {

	ImageButton imgbtn1, imgbtn2;
	/**
	 * Null until the first start tap, then replaced on every start and released in onDestroy.
	 */
	private MediaPlayer player;
	private SeekBar volumeBar;
	private AudioManager amanager;
	Handler yardimci;
	Timer zamanlayici;

	/**
	 * Passed to setDataSource on every start tap.
	 */
	private static final String RADIO_STATION_URL = "http://yayin2.canliyayin.org:8854";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		volumeBar = findViewById(R.id.seekBar1);
		amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The bar's range equals the music stream's volume steps, so each position is a volume
		// index; a maximum of 15 gives positions 0 to 15.
		volumeBar.setMax(amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setKeyProgressIncrement(1);
		// The listener is registered after this call, so this first sync does not call
		// setStreamVolume.
		volumeBar.setProgress(amanager
				.getStreamVolume(AudioManager.STREAM_MUSIC));

		volumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// FLAG_SHOW_UI shows the system volume panel and FLAG_PLAY_SOUND plays a
						// tone on each change.
						amanager.setStreamVolume(
								AudioManager.STREAM_MUSIC, progress,
								AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
					}
				});

		imgbtn1 = findViewById(R.id.imageButton1);
		imgbtn2 = findViewById(R.id.imageButton2);
		// Only the start button shows at first; the handlers below swap the two so that one is
		// visible at a time.
		imgbtn2.setVisibility(View.INVISIBLE);
		imgbtn1.setBackgroundColor(Color.TRANSPARENT);
		imgbtn2.setBackgroundColor(Color.TRANSPARENT);

		final TextView calan = findViewById(R.id.textView2);
		final TextView durum = findViewById(R.id.textView3);

		TextView calanibul = findViewById(R.id.textView4);

		// ÇALAN MÜZİK BULMA
		calanibul.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// kaynakal runs on this click and returns an empty string on any failure, in which
				// case nothing matches and calan is cleared.
				String kaynak = kaynakal("http://yayin2.canliyayin.org:8854/index.html");
				String degistirilecek = "";
				
				// The lazy group stops each match at the first closing sequence; m.group() keeps
				// the whole match, tags included, which removeHTML strips later.
				String regex = "<font class=default><b>(.*?)</b></td></tr>";
			    Pattern p = Pattern.compile(regex);
			    Matcher m = p.matcher(kaynak);
			    
			   // Keep the last match on the page
			   while(m.find()) {
				   degistirilecek =  m.group();
			   }
			   
				// removeHTML turns quotes into entities and Html.fromHtml turns them back into
				// characters.
				calan.setText(Html.fromHtml(removeHTML(degistirilecek)));

			}
		});

		// BAŞLAT
		imgbtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Set before preparing because preparation finishes later, in onPrepared.
				durum.setText("Bağlanılıyor..");
				
				// A new player is created on every start; the previous one is released first.
				if (player != null) {
					player.release();
				}
				player = new MediaPlayer();
				
				// Indicate the remote URI for the mediaplayer/stream. We
				// do this so the system can allocate resources for the
				// stream.
				try {
					// Errors here are only printed, and prepareAsync is still called afterwards.
					player.setDataSource(RADIO_STATION_URL);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// Asynchronously prepares stream for playback without
				// blocking playing/streaming. Set an OnPreparedListener
				// for when it completes the async preparation.
				player.prepareAsync();
				// called once it is prepared. It will start the
				// playback/stream.
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// Runs when the async preparation completes, so the status changes only
						// once the stream is ready.
						player.start();
						durum.setText("Bağlandı");
					}
				});
				// The buttons swap at once, without waiting for preparation.
				imgbtn1.setVisibility(View.INVISIBLE);
				imgbtn2.setVisibility(View.VISIBLE);

			}
		});

		// STOP BUTTON
		imgbtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A stopped player is not restarted; the next start tap releases it and builds a
				// new one.
				player.stop();
				durum.setText("Durduruldu!");
				imgbtn2.setVisibility(View.INVISIBLE);
				imgbtn1.setVisibility(View.VISIBLE);
				
			}
		});

		// Only a stored value of 0, the default when no value is stored, triggers the dialog.
		SharedPreferences mSharedPrefs = getSharedPreferences("xmlFile", MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = mSharedPrefs.edit();
		int mCounter = mSharedPrefs.getInt("counter", 0);
		// Check if it's the first run and if so, show the invitation dialog
		
		if (mCounter == 0){
		   
			AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
  			alert.setTitle("Salavat Zinciri");
  			alert.setMessage("23 Ocak Mevlid Kandili ile 20 Nisana kadar ALLAH rızası için salavat topluyoruz katılmak istermisin?");
	  							
  			alert.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
  						public void onClick(DialogInterface dialog, int whichButton) { 
  							
  							try{
  					        	// Any exception, such as no activity handling the market scheme,
  					        	// is ignored, so the tap only closes the dialog.
  					        	Intent intent = new Intent(Intent.ACTION_VIEW);
  		   						intent.setData(Uri.parse("market://details?id=com.peygamber.kutludogum"));
  		   					    startActivity(intent);
  		   					    
  							}catch(Exception e){
  								
  							}		   						  							   					   					   	
  						}
  					});
	  							
  			alert.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
  						public void onClick(DialogInterface dialog, int which) { }
  					});
	  							
  			alert.show();
					
		   
		    //Increment the counter information
		    mCounter++;
		    //Put the counter information back in your PrefEditor then commit your work.
		    mPrefsEditor.putInt("counter", mCounter);
		    // The counter is saved right after show(), whatever button is pressed later, so the
		    // dialog appears only on the first launch.
		    mPrefsEditor.commit();
		}
	}

	
    /**
     * Tags are removed first, each one separately because the pattern is lazy, so "<b>A</b>"
     * becomes "A" and the "<br/>" added for carriage returns afterwards survives; then newlines
     * become spaces, quotes become entities and two fixed labels are deleted.
     */
    public String removeHTML(String htmlString)
    {		 
            // Remove HTML tag from java String
    	htmlString = htmlString.replaceAll("\\<.*?\\>", "");
       
        // carriage returns to line breaks
        htmlString = htmlString.replaceAll("\r", "<br/>");
 
        // remove new lines
        htmlString = htmlString.replaceAll("\n", " ");
 
        // Apostrophe to HTML entity.
        htmlString = htmlString.replaceAll("'", "&#39;");
 
        //Quotes (")
        htmlString = htmlString.replaceAll("\"", "&quot;");
        
        htmlString = htmlString.replaceAll("Played \\@Song Title", "");
        htmlString = htmlString.replaceAll("Current Song", "");
        
        return htmlString;
    }
	

    @Override
    public void onBackPressed() {
    	
    	// Back does not finish the activity; it stops playback if a player exists and shows the
    	// start button again.
    	imgbtn2.setVisibility(View.INVISIBLE);
    	imgbtn1.setVisibility(View.VISIBLE);
    	if (player != null) {
    		player.stop();
    	}
       
    }

    @Override
    protected void onDestroy() {
    	// Frees the player's native resources.
    	if (player != null) {
    		player.release();
    	}
    	super.onDestroy();
    }
    
    /**
     * Sends one GET with fixed User-Agent, Referer and Accept-Language headers; any exception or a
     * response without an entity gives an empty string.
     */
    public static String kaynakal(String url){
        String sonuc = "";

        HttpClient webIstemci = new DefaultHttpClient();
        HttpGet webGetir = new HttpGet(url);
        webGetir.addHeader("User-Agent",
                "Mozilla/5.0 (Windows NT 5.1; rv:17.0) Gecko/20100101 Firefox/17.0");
        webGetir.addHeader("Referer",
                "http://yayin2.canliyayin.org:8854/played.html");
        webGetir.addHeader("Accept-Language",
                "tr-TR,tr;q=0.8,en-US;q=0.5,en;q=0.3");

        try {
            HttpResponse gelenCevap = webIstemci.execute(webGetir);
            HttpEntity birim = gelenCevap.getEntity();

            if (birim != null) {
                InputStream gelenVeri = birim.getContent();
                sonuc = convertStreamToString(gelenVeri);

                gelenVeri.close();
            }

        } catch (Exception e) {
        }
        return sonuc;
    }
    
    /**
     * readLine drops each line terminator and a "\n" is appended instead, so "a\r\nb" becomes
     * "a\nb\n"; a read error ends the loop and returns what was read, and the stream is closed in
     * finally.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = null;
        try {
			reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-9"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }

        }

        return sb.toString();
    }

}
