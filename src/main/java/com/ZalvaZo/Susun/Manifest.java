/*
 * Holds permission name strings as compile-time constants, grouped under a nested permission
 * class.
 */
package com.ZalvaZo.Susun;

public final class Manifest 
{
    public final static class permission
    {
		public final static String C2D_MESSAGE = "com.ZalvaZo.Susun.permission.C2D_MESSAGE";
		public final static String Susun = "com.ZalvaZo.Susun";
		
    }
}
