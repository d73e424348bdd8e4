// Stand-in for the vivo push SDK, which no registry serves.
package com.vivo.push.util;

public class VivoPushException extends Exception {
}
