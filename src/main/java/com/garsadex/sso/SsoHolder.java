package com.garsadex.sso;

/**
 * Holder class, so the singleton is created on first access. JVM class initialization makes that
 * creation run only once.
 */
final class SsoHolder
{
  static final SsoMonitor instance = new SsoMonitor();
}
