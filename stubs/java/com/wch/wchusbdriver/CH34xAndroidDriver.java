// Stand-in for the WCH CH34x USB serial driver, which no registry serves: only a field type.
package com.wch.wchusbdriver;

public class CH34xAndroidDriver {
}
