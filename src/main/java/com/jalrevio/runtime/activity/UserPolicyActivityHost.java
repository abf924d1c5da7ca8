package com.jalrevio.runtime.activity;

/**
 * Empty subclass; all behaviour comes from UserPolicyActivity.
 */
public class UserPolicyActivityHost extends UserPolicyActivity {
}
