/**
 * Prints a fixed identification string to standard output when run.
 */
public class What {

	public static void main(String[] args) {
	    // The embedded newline splits the text into two lines, each starting with the @(#) marker.
	    String ver = "@(#)"+"/repo/jenkins1/workspace/Client_Delivery/repo/crbs/build/lm/emas/"+"emLauncherLmU"+" launcher jvm \n@(#)"+ "CXC1737124"+"/3 R400A43 ${datetime} 93d6b094-c7931d83-c931\n";
	
	    System.out.println(ver);	
	}

}
