// Stand-in for the Play review library's review request (the store is not rebuilt).
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
