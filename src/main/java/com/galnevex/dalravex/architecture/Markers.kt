/*
 * Maps several MVI names onto the same three marker interfaces. For example, UiIntent and UiEvent
 * are one type and interchangeable wherever either is expected.
 */
package com.galnevex.dalravex.architecture

// 调用方使用的 MVI 标记名，都指向三个标记接口之一
typealias UiState = ArchitectureMarkerThree
typealias MviState = ArchitectureMarkerThree
typealias State = ArchitectureMarkerThree
typealias UiIntent = ArchitectureMarkerTwo
typealias UiAction = ArchitectureMarkerTwo
typealias UiEvent = ArchitectureMarkerTwo
typealias Action = ArchitectureMarkerTwo
typealias ArchitectureMarker = ArchitectureMarkerTwo
typealias UiEffect = ArchitectureMarkerOne
typealias Effect = ArchitectureMarkerOne
