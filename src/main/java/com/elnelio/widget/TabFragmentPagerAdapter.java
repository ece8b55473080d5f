/*
 * A pager adapter backed by a mutable list that callers fill through getFragments(); page i is
 * list entry i and the page count is the list size.
 */
package com.elnelio.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
  /**
   * ArrayList to add all the fragments
   */
  private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

  public TabFragmentPagerAdapter(FragmentManager fm) {
    super(fm);
  }
  
  public ArrayList<Fragment> getFragments(){
      return mFragments;
  }

  @Override
  public Fragment getItem(int i) {
    return mFragments.get(i);
  }

  @Override
  public int getCount() {
    return mFragments.size();
  }
  
  /**
   * Does a linear search using equals and returns the index of the first match, or -1 if the
   * fragment is not in the list.
   */
  public int getFragmentPos(Fragment theFragment){
      int nums=mFragments.size();
      int i=0;
      int pos=-1;
      for(i=0;i<nums;i++){
          if(mFragments.get(i).equals(theFragment)){
              pos=i;
              break;
          }
      }
      
      return pos;
  }
}
