// Stand-in for Play Core's ReviewInfo under its short name: the token of one in-app review flow.
package ke;

public class b_2 {}
