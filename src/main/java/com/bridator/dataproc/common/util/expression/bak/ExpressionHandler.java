/*
 * Evaluates nested calls written as a five-character name followed by a bracketed, comma-separated
 * argument list, such as f0003(1,f0002(2,4),5). parseHandler drives each pass. bracketParser gives
 * every bracket pair a key of name, flag and positions, and the flag tells whether the contents
 * still hold a call. handlerMap then runs every call with no nested call through invokeMethod and
 * splices the results into the outermost call. The pass repeats on the shorter text until no
 * registered name is left. String results have brackets and commas swapped for placeholder
 * characters so later passes skip them, and these are swapped back at the end.
 */
package com.bridator.dataproc.common.util.expression.bak;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ExpressionHandler {
	
	/**
	 * Placeholders for '(', ')' and ',' inside String results; any of them already in the input is
	 * also turned into the real character when parseHandler finishes.
	 */
	public final static String REP_FUNC_LEFT = "Ψ";  //replace '('
	
	public final static String REP_FUNC_RIGHT = "ψ";  //replace ')'
	public final static char  FUNC_LEFT = '(';
	public final static char  FUNC_RIGHT = ')';
	
	public final static String REP_SPLIT = "ζ";  //replace ','
	public final static String PARAM_SPLIT = ",";
	
   /**
    * 括号解析器 metInt metString(metInt,123)
    * @param strInput  解析表达式
    * @return Map<解析对象 ,计算结果值> 返回解析后的值 key|1|索引号范围 ,key|0|索引号范围
    * @throws Exception
    */
   public static Map<String, String> bracketParser(String strInput) throws Exception {
	   boolean isError = false;
	   
       Stack<Integer> stack = new Stack<Integer>();

       Map<String,String> map = new HashMap<String,String>();
       
       List<String> indexList = new ArrayList<String>();
       // The bottom marker 0 tells an unmatched ')' apart from a real entry, which is at least 1
       // because i+1 is pushed.
       stack.add(0);

       for (int i = 0; i < strInput.length(); i++) {
           char c = strInput.charAt(i);

           if (c == FUNC_LEFT) {
               // Pushes the position just after '(' so the later substring starts at the first
               // argument character.
               stack.add(i+1);
           } else if (c == FUNC_RIGHT) {
               int index = stack.pop();

               if (index > 0) {
                   String str = strInput.substring(index , i);
                   // The name is taken as the five characters right before '('; for f0002(2,4)
                   // with '(' at 5, index is 6 and the name is substring(0,5), and the key's end
                   // i+1 lies just after ')'.
                   String methodName = strInput.substring(index-6,index-1);
                   
                   // A pair whose contents still hold a call is flagged 1 and lists the start and
                   // end of each flagged-0 range already closed inside it.
                   if(Operation.hasOperation(str)){
                	   //导致此次运算的常量集合
                	   String indexStrTmp = "";
                       for(int x=0;x<indexList.size();x++){
                    	   String indexPair = indexList.get(x);
                    	   String[] indexSet = indexPair.split("-");
                    	   int indexStart = Integer.valueOf(indexSet[0]);
                    	   int indexEnd = Integer.valueOf(indexSet[1]);
                    	   // An earlier range lies inside this pair when it starts after index;
                    	   // having closed before i, its end is at most i.
                    	   if(indexStart > index && indexEnd < i+1){
                    		   indexStrTmp = indexStrTmp + indexStart + "-" + indexEnd + "-";
                    	   }
                       }
                	   
                       //1代表运算符
                       map.put(methodName+"|1|"+index+"-"+indexStrTmp+(i+1),str);
                   } else {
                	   // Only calls with no nested call go into indexList, so flagged-1 keys list
                	   // just these; for f0003(1,f0002(2,4),5) the keys are f0002|0|14-18 and
                	   // f0003|1|6-14-18-21.
                	   indexList.add(index+"-"+(i+1));
                	   
                       //0代表非运算符,则是函数集合
                	   map.put(methodName+"|0|"+index+"-"+(i+1),str);
                   }
                   
                   
               } else {
            	   // No '(' is left for this ')'; the scan goes on so every bracket error is
            	   // printed before the exception.
            	   isError = true;
                   System.out.println("左边第"+(i+1)+"位括号没对应左括号");
                   System.out.println("表达式格式不正确！");
                   //补回栈底标记,继续检查后续括号
                   stack.add(0);
               }
           }
       }

       // Any entry other than the bottom marker is the position after an unclosed '('.
       while (!stack.isEmpty()) {
           int index = stack.pop();

           if (index != 0) {
        	   isError = true;
               System.out.println("左边第"+index+"位括号没对应右括号");
               System.out.println("表达式格式不正确！");
           }
       }
       
       if(isError){
    	   throw new Exception("表达式格式不正确！");
       }

       return map;
   }
   
   /**
    * 根据Map集合计算最终表达式
    * @param map
    * @return
    */
   public static String handlerMap(Map<String,String> map,String strInput) throws Exception{
	   
	   // Stays empty when the input holds a call but no key starts right after its first '('.
	   String retVal = "";
	   
	   String firstFuncInfoKey = "";
	   
	   Map<String,Object> funcValue = new HashMap<String,Object>();
	   
	   if(Operation.hasOperation(strInput)){
	    	Set<String> set = map.keySet();
	    	Iterator<String> it = set.iterator();
	    	while(it.hasNext()){
	    		String key = it.next();
	    		// Character 6 is the flag, as the name fills characters 0 to 4 and character 5 is
	    		// '|'; substring(8) below leaves the start-end part.
	    		if(key.substring(6,7).equals("0")){
		    		//则为函数methodName|0|1-2
		    		String []keyParts = key.split("\\|");
		    		// The key's end is just after ')', so end-1 stops at ')' and the text between
		    		// is the argument list.
		    		String funcParams = strInput.substring(Integer.parseInt(keyParts[2].split("-")[0]),Integer.parseInt(keyParts[2].split("-")[1])-1);
		    		String []funcParamArray = funcParams.split(PARAM_SPLIT);
		    		
		    		Object rtnVal = invokeMethod(keyParts[0],ExpressionUtil.parseParams(keyParts[0],funcParamArray));
		    		
	    			if(Operation.getMethodRetype(keyParts[0]).equals("String")){
	    				// Masks the String result so the next bracketParser pass treats it as
	    				// plain text; the value is keyed by the same start-end pair a flagged-1
	    				// key lists for its inner calls.
	    				funcValue.put(key.substring(8),String.valueOf(rtnVal).replace(String.valueOf(FUNC_LEFT), REP_FUNC_LEFT).replace(String.valueOf(FUNC_RIGHT), REP_FUNC_RIGHT).replace(String.valueOf(PARAM_SPLIT), REP_SPLIT));}
	    			else{
	    				funcValue.put(key.substring(8),String.valueOf(rtnVal));
	    			}
	    		}
	    		
	    		// The start position in the key (after "name|flag|") is compared with the position
	    		// after the first '('.
	    		if(Integer.parseInt(key.substring(8).split("-")[0]) == getFirstBracketPosition(strInput)){
	    			//解析的索引号第一个'('位置
	    			map.put(key, strInput);
	    			// The key starting right after the first '(' is the outermost call; its stored
	    			// value is replaced by the whole input.
	    			firstFuncInfoKey = key;
	    			retVal = strInput;
	    		}
	    	}
	    	
	    	if(firstFuncInfoKey.length() > 0){
	    		//需要把里面的表达式正式运算一下再继续执行
	    		String []keyParts = firstFuncInfoKey.split("\\|");
	    		String []positions = keyParts[2].split("-");
	    		String spliced = retVal;
	    		// More than two positions means inner calls sit between the outer start and end,
	    		// in the order they closed.
	    		if(positions.length>2){
	    			retVal = "";
	        		int idx = 0;
	        		int shift = 0;
	        		while(idx < positions.length){
	        			int innerStart = Integer.parseInt(positions[idx+1])-shift;
	        			// The last position is the outer end, which has no partner and is skipped.
	        			if(idx+2 < positions.length){
	        				int innerEnd = Integer.parseInt(positions[idx+2])-shift;
	        				// innerStart-6 drops the five-character name and its '('. shift is how
	        				// much shorter the text has become, which maps original positions to
	        				// current ones.
	        				String tmpValues = spliced.substring(0, innerStart-6);
	        				// funcValue keys use original positions, so shift is added back.
	        				tmpValues += funcValue.get((innerStart+shift)+"-"+(innerEnd+shift));
	        				// The tail comes from the original input after the inner call, so
	        				// calls to its right are still untouched there.
	        				tmpValues += strInput.substring(innerEnd+shift);
	        				spliced = tmpValues;
	        				shift=strInput.length()-spliced.length();
	        				// For f0003(1,f0002(2,4),5), positions 6,14,18,21: the value 6.0
	        				// replaces characters 8 to 17, giving f0003(1,6.0,5), and shift
	        				// becomes 7.
	        				retVal = tmpValues;
	        			}
	        			idx+=2;
	        		}
	    			
	    		} else {
	        		// With no inner calls the outermost call is run directly; f0003(1,6.0,5)
	        		// yields 30.0, the value of this pass.
	        		String funcParams = spliced.substring(Integer.parseInt(keyParts[2].split("-")[0]),Integer.parseInt(keyParts[2].split("-")[1])-1);
	        		String []funcParamArray = funcParams.split(PARAM_SPLIT);
	        		
	        		Object rtnVal = invokeMethod(keyParts[0],ExpressionUtil.parseParams(keyParts[0],funcParamArray));
	        		
	        		if(Operation.getMethodRetype(keyParts[0]).equals("String"))
	    				retVal = String.valueOf(rtnVal).replace(String.valueOf(FUNC_LEFT), REP_FUNC_LEFT).replace(String.valueOf(FUNC_RIGHT), REP_FUNC_RIGHT).replace(String.valueOf(PARAM_SPLIT), REP_SPLIT);
	    			else
	    				retVal = String.valueOf(rtnVal);
	    		}
	    	}
	   } else {
		   retVal = strInput;
	   }
	   
	   return retVal;
   }
   
   /**
    * 解析并计算表达式
    * @param strInput  解析表达式
    * @return 计算后的最终值
    * @throws Exception
    */
   public static String parseHandler(String strInput) throws Exception{
	   
	   Map<String,String> funMap = bracketParser(strInput);
	   String retVal = handlerMap(funMap,strInput);
	   //表达式还有运算则递归取值
	   if(Operation.hasOperation(retVal)){
		   retVal = parseHandler(retVal);
	   }else{
		   retVal  = retVal.replace(REP_FUNC_LEFT, String.valueOf(FUNC_LEFT)).replace(REP_FUNC_RIGHT, String.valueOf(FUNC_RIGHT)).replace(REP_SPLIT, String.valueOf(PARAM_SPLIT));
	   }
	   
	   return retVal;
   }
   
   /**
    * 获取最外层左括号的位置
    * @param strInput
    * @return
    */
   public static int getFirstBracketPosition(String strInput){
	   // Gives 0 when there is no '(' since indexOf returns -1; otherwise the same after-'('
	   // position the keys use.
	   return strInput.indexOf(String.valueOf(FUNC_LEFT))+1;
   }
   
   /**
    * 反射调用Operation中的方法
    * @param methodName
    * @param param
    * @return
    * @throws Exception
    */
   public static Object invokeMethod(String methodName,Object[] param) throws Exception{
	   Operation o = new Operation();
	   Class<?> ownerClass = o.getClass(); 

	   java.lang.reflect.Method method =null;
	   // getMethods lists public methods, inherited ones included; the first with the name is
	   // taken, so overloads of one name are not told apart.
	   java.lang.reflect.Method[] methods = ownerClass.getMethods();
	   for(int i=0; i<methods.length; i++) { 
		   if(methods[i].getName().equals(methodName)) { 
			   Class<?>[] argsClass = methods[i].getParameterTypes();
			   method = ownerClass.getMethod(methodName, argsClass); 
			   break;
	   	   }
	   }
	   // The arguments must already match the parameter types, which parseParams arranges.
	   return method.invoke(o,param);
   }
    
   public static void main(String []args) {
	   String strInput = "f0003(1,f0002(f0003(1,f0002(2,4),f0002(2,f0003(2,3,4))),2),5)";
	   
	   try {
		   System.out.println("End value:"+parseHandler(strInput));
	   } catch(Exception e) {
		   e.printStackTrace();
	   }
   }
}
