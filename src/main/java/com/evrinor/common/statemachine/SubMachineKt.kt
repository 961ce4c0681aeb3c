package com.evrinor.common.statemachine
