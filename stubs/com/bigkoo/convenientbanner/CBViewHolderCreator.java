// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), written for this app: makes one page
// holder per banner page.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}
