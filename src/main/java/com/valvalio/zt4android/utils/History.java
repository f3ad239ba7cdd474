package com.valvalio.zt4android.utils;

import java.util.ListIterator;
import java.util.Stack;

public class History {
	/**
	 * Static and created lazily, so every instance shares one stack and it is null until the first
	 * put or putElement.
	 */
	static Stack<String> stack ;
	private static History instance  = null;
	
	public static synchronized History getInstance(){
		if(instance == null){
			instance = new History();
		}
		return instance; 
	}
	
	public  void put(String tag) {
	    if (stack == null) {
	      stack = new Stack<String>();
	    }
	    stack.push(tag);
	  }

	  /**
	   * pops and returns the tag at the top of the stack
	   */
	  public  String back() {
	    // Returns an empty string when the stack is empty or not created, so callers cannot tell an
	    // empty stack from a stored empty tag.
	    return (stack != null && stack.size() > 0 ) ? stack.pop() : "";
	  }
//	  弹出最后一个元素
	  public void removeListElement(){
		  // Throws if the stack is empty or has not been created yet.
		  stack.pop();
	  }
//	  得到最后一个元素
	  public  String peek() {
		    // An empty string also when nothing has been put since start-up or since clear().
		    return (stack != null && !stack.empty()) ? stack.peek() : "";
		  }
	 
	  public int size(){
		  return stack.size();
	  }
	  
	  public void clear(){
		  if(stack !=null){
			  stack.clear();
			  // Nulled so the next put or putElement starts a fresh stack.
			  stack = null;
		  }
	  }
	  
	  public void printElements(){
		  if(stack !=null){
			  ListIterator<String> i = stack.listIterator();
			  while(i.hasNext()){
				  System.out.println(">>>>>>>>>>>>elements index :"+i.nextIndex() +" ;elements :" + i.next()+"<<<<<<<<<<<<<<");
			  }
		  }
	  }
	  
	  public void putElement(String tag){
		  if (stack == null) {
			  stack = new Stack<String>();
			}
			 // Keeps each tag at most once; a repeated tag stays where it was first pushed.
			 if(!stack.contains(tag)){
				 stack.push(tag);
			 }
	  }
	
}
