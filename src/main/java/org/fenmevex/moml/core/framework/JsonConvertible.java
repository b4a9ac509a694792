package org.fenmevex.moml.core.framework;

/**
 * <code>JsonConvertible</code> 인터페이스를 implements하는 객체는 <code>toJsonString</code>메소드를 제공해야 한다.
 */
public interface JsonConvertible {
	/**
	 * The <code>toJsonString</code> 메소드를 이용해서 해당 객체의 좀 더 데이터 집약적인 문자열을 제공해야.
	 * 만약, <code>JsonConvertible</code>객체가 자신과 자손과 합성 객체에 대한 처리를 한다면, 꼭 순환 조심!!!.
	 * 
	 * @return A strictly syntactically correct JSON text.
	 */
	public String toJsonString();
}
