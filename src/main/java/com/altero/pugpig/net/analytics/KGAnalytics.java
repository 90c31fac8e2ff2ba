package com.altero.pugpig.net.analytics;

import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.SearchControl;
import com.altero.pugpig.util.Dictionary;

import java.util.ArrayList;

/**
 * Analytics hooks the app calls as the user navigates, reads and buys. Every method in an
 * interface is implicitly public and abstract, so the explicit modifiers change nothing, and an
 * implementing class must provide every method.
 */
public interface KGAnalytics {

          public Object init();
          
          public Object init(Dictionary options);
    
          public boolean isEnabled();
          
          
		  /**
		   * Use setEnabled to enable/disable Analytics
		   */
          public abstract void setEnabled(boolean enabled);
  
          
          /**
           * Use setAppName/setVersion to give application branding to Analytics
           */
          public abstract void setAppName(String pappName);

          public abstract void setVersion(String pversion);

          /**
           * Use setFeedName to indicate which feed the application is using
           */
          public abstract void setFeedName(String pfeedName);


  		/**
  		 * Use setScreen and its variants to keep track of which screen is being shown
  		 */
  		public abstract void setScreen(String screenName);
  		/**
  		 * EWIAdobeMobile sends all three setScreen variants through the same screen tracking. The
  		 * Document or Scrapbook argument reaches only the superclass and does not change the event
  		 * sent to Adobe.
  		 */
  		public abstract void setScreen(String screenName, Document document);
  		public abstract void setScreen(String screenName, Scrapbook scrapbook);

  		//----------------------------------------------------------------------------------------------------------------
  		//
  		// Standard Navigation
  		//
  		//----------------------------------------------------------------------------------------------------------------

  		/**
  		 * Hit this when the user clicks on a different link on the navigator (the slide-out menu with Table of contents etc)
  		 */
  		public abstract void trackNavigatorItemClicked();
  		public abstract void trackNavigatorHidden(boolean hidden);

  		/**
  		 * Use these methods for browsing within the TOC
  		 */
  		public abstract void trackTableOfContentsItemClicked();
  		public abstract void trackTableOfContentsHidden(boolean hidden);

  		/**
  		 * Search
  		 */
  		public abstract void trackSearchOpened();
  		public abstract void trackSearchPerformed(SearchControl searchControl);

  		//----------------------------------------------------------------------------------------------------------------
  		//
  		// Promotions and product features
  		//
  		//----------------------------------------------------------------------------------------------------------------

  		/**
  		 * Use this feature to track whether a user clicked a product promotion.
  		 * promoId can be any String
  		 */
  		public abstract void trackPromoClicked(String promoId);

  		/**
  		 * Use these methods if your app supports wishlists.
  		 * productId can be any String
  		 */
  		public abstract void trackWishlistAdd(String productId);
  		public abstract void trackWishlistRemove(String productId);
  		public abstract void trackWishlistClear(String productId);
  		public abstract void trackWishlistShare(String productId);

  		/**
  		 * Use these methods if your app uses filters to find products.
  		 * filter can be any String
  		 */
  		public abstract void trackFilterClicked(String filter);

  		/**
  		 * Use these methods if you application supports buy action on products and you want to track user's choice
  		 * productId can be any String
  		 */
  		public abstract void trackProductShared(String productId);
  		public abstract void trackProductShopped(String productId);
  		public abstract void trackProductTapped(String productId);

  		//----------------------------------------------------------------------------------------------------------------
  		//
  		// Social, Scrapbook, HTML interactions
  		//
  		//----------------------------------------------------------------------------------------------------------------

  		public abstract void trackShareOpened();
  		/**
  		 * In EWIAdobeMobile the share event carries activityType as sharetype but not success. The
  		 * success flag only reaches the superclass.
  		 */
  		public abstract void trackShare(PagedDocControl pageControl, String activityType, boolean success);

  		// Scraps
  		public abstract void trackAddToScrapbook(Scrapbook balloonScrapbook);
  		public abstract void trackRemoveFromScrapbook(Scrapbook balloonScrapbook);

  		public abstract void trackTextResize(String resizeMode);

  		public abstract void trackFullScreenImage(String caption);

  		/**
  		 * EWIAdobeMobile reports every call as a video play and does not send the caption.
  		 */
  		public abstract void trackCustomHTMLInteraction(String caption);

  		// Sound
  		public abstract void trackSoundStarted(String caption);
  		public abstract void trackSoundStopped(String caption);
  		
  		public abstract void trackSoundPlayerOpened();
  		

  		
  		
  		//----------------------------------------------------------------------------------------------------------------
  		//
  		// Pagination
  		//
  		//----------------------------------------------------------------------------------------------------------------

  		public abstract void setPageViewInPageControl(PagedDocControl pageControl);
  		/**
  		 * EWIAdobeMobile overrides only this variant. It builds the page key and advert id from
  		 * the control's data source.
  		 */
  		public abstract void setPageViewInPageControl(PagedDocControl pageControl, Document document);
  		public abstract void setPageViewInPageControl(PagedDocControl pageControl, Scrapbook scrapbook);

  		//----------------------------------------------------------------------------------------------------------------
  		//
  		//	Custom user defined properties
  		//
  		//----------------------------------------------------------------------------------------------------------------

  		public abstract void setCustomUserProperties(Dictionary options);

  		//----------------------------------------------------------------------------------------------------------------
  		//
  		//	Store
  		//
  		//----------------------------------------------------------------------------------------------------------------

  		public abstract void trackBuyAction(Document document);

  		public abstract void trackPreviewAction(Document document);
  		public abstract void trackUpdateAction(Document document);
  		public abstract void trackDownloadAction(Document document);
  		public abstract void trackArchive(Document document);
  		public abstract void trackRefreshAction(Document document);

  		/**
  		 * EWIAdobeMobile accepts a null currency and sends it as "". It reports price both on its
  		 * own and inside the products string. productIdentifier, transactionId and storeProvider
  		 * go only to the superclass.
  		 */
  		public abstract void trackSingleIssuePurchase(String productIdentifier, String currency, double price, String transactionId, String storeProvider);
  		public abstract void trackSubscriptionPurchase(String productIdentifier, String currency, double price, String transactionId, String storeProvider);

  		public abstract void trackSubscriptionAction();

  		public abstract void trackSubscriptionChosen(String productIds);

  		//----------------------------------------------------------------------------------------------------------------
  		//
  		// User Sign Up / Log In / Log Out
  		//
  		//----------------------------------------------------------------------------------------------------------------

  		public abstract void trackLogin();
  		public abstract void trackLogout();
  		/**
  		 * EWIAdobeMobile sends the failure as event21 with no detail taken from the error.
  		 */
  		public abstract void trackLoginFailedWithError(AuthError error);

		  
		//----------------------------------------------------------------------------------------------------------------
		//
		//	User Signups
		//
		//----------------------------------------------------------------------------------------------------------------
		
		public abstract void trackUserDataCapture();
		public abstract void trackUserDataCaptureFailedWithError(Exception e);
		public abstract void trackUserDataCaptureSkipped();
		  
		//----------------------------------------------------------------------------------------------------------------
		//
		//	View lifecycle
		//
		//----------------------------------------------------------------------------------------------------------------
		
 		public abstract void trackViewWillAppear(ViewController viewController);
		public abstract void trackViewWillDisappear(ViewController viewController);
		  
		//----------------------------------------------------------------------------------------------------------------
		//
		//	PPDocument Events
		//
		//----------------------------------------------------------------------------------------------------------------
		
		public abstract void trackDocumentOpen(Document document);
		/**
		 * EWIAdobeMobile reports these three as event67, event68 and event69 on the storefront
		 * page.
		 */
		public abstract void trackDownloadStart(Document document);
		public abstract void trackDownloadEnd(Document document);
		public abstract void trackDownloadFailed(Document document);
		public abstract void trackDownloadError(Document document, String string);
		
		public abstract void trackAutoDownloadStart(Document document);
		public abstract void trackAutoDownloadEnd(Document document);
		public abstract void trackAutoDownloadFailed(Document document);


		/**
		 * Background Events
		 */
		public abstract void trackApplicationDidEnterBackground();
		public abstract void trackApplicationWillEnterForeground();
		
		public abstract void trackFirstRun();
		
		/**
		 * Background Event (this goes through the current screen).
		 */
		public void trackCurrentScreenEvent(String eventName, ArrayList<String> string);
		public void trackBackgroundEvent(String eventName, ArrayList<String> string);
		public void trackBackgroundEvent(String eventName,Document document, ArrayList<String> string);
		
		public abstract void trackBackgroundDownloadDeferred();
		public abstract void trackBackgroundPushReceived();
		/**
		 * Takes a screen name as its first argument, unlike the two-argument form above.
		 */
		public abstract void trackCurrentScreenEvent(String screen,String eventName, ArrayList<String> string);

 		  public abstract void trackOPDSFeedChecked(String urlString);

   }
