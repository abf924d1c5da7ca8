package com.jalrevio.runtime.activity;

/**
 * Empty subclass; all behaviour comes from UserPolicyDetailActivity.
 */
public class UserPolicyDetailActivityHost extends UserPolicyDetailActivity {
}
