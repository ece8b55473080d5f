// Declares the app's Parcelable BXIMMessage (com/elnelio/data/BXIMMessage.java) for the IM service's AIDL.
package com.elnelio.data;

parcelable BXIMMessage;
