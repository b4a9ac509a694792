package org.fenmevex.moml.core.framework;

/**
 * 구현할 메서드가 없는 마커 인터페이스
 */
public interface Marker2 {
}
